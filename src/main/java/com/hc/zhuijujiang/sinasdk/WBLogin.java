package com.hc.zhuijujiang.sinasdk;

import android.content.Context;
import android.content.Intent;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.util.Log;

/**
 * 微博授权。No Weibo client or sign-in service can be reached in this build, so every
 * authorization ends as cancelled through WBAuthorizationResult.
 */
public class WBLogin {
	private static final String TAG = "WBLogin";
	private Context mContext;
	private WBAuthorizationResult mAuthorizationResult;

	public interface WBAuthorizationResult {
		void wbAuthorizeSuccess();

		void wbAuthorizeFailed(String failedMsg);

		void wbAuthorizeCancel(String cancelMsg);
	}

	public WBLogin(Context context) {
		mContext = context;
	}

	public void setAuthorizationResult(WBAuthorizationResult authorizationResult) {
		mAuthorizationResult = authorizationResult;
	}

	/**
	 * Starts the authorization; without a Weibo client it is cancelled at once.
	 */
	public void method(boolean ssoOnly) {
		Log.d(TAG, "authorize, Weibo client not available");
		cancel();
	}

	/**
	 * The Weibo client's answer would arrive here (request code 32973); none can, so any result
	 * ends the authorization.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		cancel();
	}

	private void cancel() {
		if (mAuthorizationResult != null) {
			mAuthorizationResult.wbAuthorizeCancel(mContext.getString(R.string.weibosdk_demo_toast_auth_canceled));
		}
	}
}
