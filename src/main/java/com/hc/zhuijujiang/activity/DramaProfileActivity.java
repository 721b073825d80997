/*
 * Shows a drama's details as labelled rows built from drama_* intent extras, prefixing each value
 * with its Chinese label. A row and its divider are toggled together, and the synopsis row carries
 * no label and has no divider. The back image and the back key both finish with the same exit
 * transition.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.PositionAdaptive;

/**
 * 剧情简介：显示 DramaInsideActivity 传来的剧名、类型、集数、演员、首播时间和简介。
 */
public class DramaProfileActivity extends Activity {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drama_profile_activity_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		mContext = DramaProfileActivity.this;

		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PositionAdaptive.overridePendingTransition(mContext, false);
			}
		});

		// The drama_* extras are only sent once the detail has loaded, so each may be absent; a
		// row without a value is hidden.
		Intent intent = getIntent();
		showRow(intent.getStringExtra("drama_name"), "剧名：", R.id.drama_name, R.id.drama_name_layout, R.id.drama_name_line);
		showRow(intent.getStringExtra("drama_type"), "类型：", R.id.drama_type, R.id.drama_type_layout, R.id.drama_type_line);
		showRow(intent.getStringExtra("drama_count"), "集数：", R.id.drama_count, R.id.drama_count_layout, R.id.drama_count_line);
		showRow(intent.getStringExtra("drama_cast"), "主演：", R.id.drama_cast, R.id.drama_cast_layout, R.id.drama_cast_line);
		showRow(intent.getStringExtra("drama_time"), "首播：", R.id.drama_time, R.id.drama_time_layout, R.id.drama_time_line);
		// Passing 0 as lineId tells showRow there is no divider to toggle for the synopsis row.
		showRow(intent.getStringExtra("drama_profile"), "", R.id.drama_profile, R.id.drama_profile_layout, 0);
	}

	private void showRow(String value, String label, int textId, int layoutId, int lineId) {
		// Both null and an empty string count as missing. For example, drama_count "" hides the
		// count row rather than showing the bare label 集数：.
		boolean show = value != null && value.length() > 0;
		((TextView) findViewById(textId)).setText(show ? label + value : "");
		findViewById(layoutId).setVisibility(show ? View.VISIBLE : View.GONE);
		if (lineId != 0) {
			findViewById(lineId).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit transition as the back image; returning true stops the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
