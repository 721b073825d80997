// Stand-in for the Weibo SDK: authorization goes through the Weibo client, and this machine has none, so it is cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static final String TAG = "SsoHandler";
	private final AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	/** The client first, then the web page; neither can be reached here. */
	public void authorize(WeiboAuthListener listener) {
		authorizeClientSso(listener);
	}

	public void authorizeClientSso(final WeiboAuthListener listener) {
		this.listener = listener;
		Log.d(TAG, "no Weibo client to authorize " + authInfo);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	/** The Weibo client's answer: on success its extras carry the token's values. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// This stub does not check requestCode, unlike the Weibo SDK, which ignores results that
		// carry another request code.
		if (listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
