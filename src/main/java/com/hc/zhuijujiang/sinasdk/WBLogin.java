/*
 * Drives Weibo OAuth through the SDK's SsoHandler, which the constructor builds from the Context
 * cast to Activity. method starts the flow, the host Activity passes its onActivityResult through
 * so the handler can finish client login, and the SDK then calls onComplete, onWeiboException or
 * onCancel. Only a token with a valid session is written through AccessTokenKeeper before the
 * success callback, and every outcome goes to the optional WBAuthorizationResult.
 */
package com.hc.zhuijujiang.sinasdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.util.Log;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博授权：asks the Weibo SDK for a token, keeps it through AccessTokenKeeper and reports the end
 * through WBAuthorizationResult.
 */
public class WBLogin implements WeiboAuthListener {
	private static final String TAG = "WBLogin";
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SCOPE = "all";
	private Context mContext;
	private WBAuthorizationResult mAuthorizationResult;
	private SsoHandler mSsoHandler;

	public interface WBAuthorizationResult {
		void wbAuthorizeSuccess();

		void wbAuthorizeFailed(String failedMsg);

		void wbAuthorizeCancel(String cancelMsg);
	}

	public WBLogin(Context context) {
		mContext = context;
		// The cast means this class needs an Activity; any other Context throws ClassCastException
		// here.
		mSsoHandler = new SsoHandler((Activity) context, new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE));
	}

	public void setAuthorizationResult(WBAuthorizationResult authorizationResult) {
		mAuthorizationResult = authorizationResult;
	}

	/**
	 * Starts the authorization: through the Weibo client only, or the client and then the web page.
	 */
	public void method(boolean ssoOnly) {
		if (ssoOnly) {
			mSsoHandler.authorizeClientSso(this);
		} else {
			mSsoHandler.authorize(this);
		}
	}

	/**
	 * The Weibo client's answer arrives here (request code 32973).
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding the client-login result does not reach the SsoHandler.
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		// A token without a valid session becomes a failure whose message is the returned code, or
		// empty when there is none, so callers see a single failure path.
		if (!token.isSessionValid()) {
			onWeiboException(new WeiboException(values.getString("code", "")));
			return;
		}
		AccessTokenKeeper.writeSinaAccessToken(mContext, token);
		// The token is stored before the listener is told, so wbAuthorizeSuccess can read it right
		// away.
		if (mAuthorizationResult != null) {
			mAuthorizationResult.wbAuthorizeSuccess();
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Log.d(TAG, "authorize failed " + e.getMessage());
		if (mAuthorizationResult != null) {
			mAuthorizationResult.wbAuthorizeFailed(e.getMessage());
		}
	}

	@Override
	public void onCancel() {
		if (mAuthorizationResult != null) {
			mAuthorizationResult.wbAuthorizeCancel(mContext.getString(R.string.weibosdk_demo_toast_auth_canceled));
		}
	}
}
