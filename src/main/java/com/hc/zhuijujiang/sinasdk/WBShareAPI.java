/*
 * Posts a text status with a picture URL through the SDK's StatusesAPI, signed with the token read
 * from AccessTokenKeeper when the object is created. The answer arrives asynchronously and goes to
 * the optional WBShareResult.
 */
package com.hc.zhuijujiang.sinasdk;

import android.content.Context;

import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.util.Log;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * 微博分享：posts the status with its picture through the Weibo SDK, under the kept token, and
 * reports the end through WBShareResult.
 */
public class WBShareAPI {
	private static final String TAG = "WBShareAPI";
	private Context mContext;
	private WBShareResult mShareResult;
	private Oauth2AccessToken mAccessToken;

	public interface WBShareResult {
		void wbShareSuccess();

		void wbShareFailed(String failedMsg);

		void wbShareCancel(String cancelMsg);
	}

	public WBShareAPI(Context context) {
		mContext = context;
		// Read once here; a token written later by WBLogin is not seen by this instance.
		mAccessToken = AccessTokenKeeper.readSinaAccessToken(context);
	}

	public void setShareResult(WBShareResult shareResult) {
		mShareResult = shareResult;
	}

	public Oauth2AccessToken getmAccessToken() {
		return mAccessToken;
	}

	public void sendStatusWithUrlPic(String status, String picUrl) {
		Log.d(TAG, "share " + status + " " + picUrl);
		// Each call builds a new StatusesAPI from the stored token; the listener set by
		// setShareResult is looked up when the reply arrives, not when the call is made.
		new StatusesAPI(mContext, WBLogin.APP_KEY, mAccessToken).uploadUrlText(status, picUrl, null, null, null,
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						// Without a result listener the outcome is dropped.
						if (mShareResult != null) {
							mShareResult.wbShareSuccess();
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {
						if (mShareResult != null) {
							mShareResult.wbShareFailed(e.getMessage());
						}
					}
				});
	}
}
