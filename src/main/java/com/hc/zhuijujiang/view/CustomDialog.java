/*
 * Builds a themed two-button dialog from an inflated layout. The Builder collects the title,
 * message, button texts and listeners; create inflates custom_dialog_layout, fills the title and
 * message views and wires each button through bindButton before setting the layout as the dialog's
 * content.
 */
package com.hc.zhuijujiang.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hc.zhuijujiang.R;

/**
 * 提示对话框：标题、内容和确定/取消两个按钮。按钮只回调监听，是否关闭由监听决定（没有监听时关闭）。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// The Dialog style supplies the window look; the layout is inflated with no parent and
			// attached by setContentView.
			CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bindButton(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (TextView) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set is hidden, so a dialog with only setPositiveButton
			// shows one button; an empty string still shows the button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open until the listener dismisses it;
					// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
					// buttons.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
