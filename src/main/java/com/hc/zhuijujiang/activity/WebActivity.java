/*
 * Shows a WebView with JavaScript enabled that loads the path extra under the title extra. Both
 * the return button and the back key leave through close, so they behave the same. When the splash
 * flag is set, close starts the main screen before finishing.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hc.zhuijujiang.MainFragmentActivity;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.util.Log;

/**
 * 网页：在标题下显示 path 指向的页面。
 */
public class WebActivity extends Activity {
	private static final String TAG = "WebActivity";
	private Context mContext;
	private WebView webView;
	/**
	 * true when opened from the splash, which has already finished: closing goes on to the main
	 * screen instead of ending the app.
	 */
	private boolean splash = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_activity_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		mContext = WebActivity.this;

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String title = intent.getStringExtra("title");
		splash = intent.getBooleanExtra("splash", false);
		Log.d(TAG, "path = " + path);

		TextView titleText = (TextView) findViewById(R.id.web_title_text);
		// A missing title extra becomes an empty header.
		titleText.setText(title == null ? "" : title);
		ImageButton returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in the system browser.
		webView.setWebViewClient(new WebViewClient());
		// With no path, nothing is loaded and the page stays blank.
		if (path != null && path.length() > 0) {
			webView.loadUrl(path);
		}
	}

	private void close() {
		if (splash) {
			// Started before finish, so the main screen is in place as this one goes.
			startActivity(new Intent(mContext, MainFragmentActivity.class));
		}
		finish();
		PositionAdaptive.overridePendingTransition(mContext, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen rather than stepping back through the WebView's history;
		// returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
