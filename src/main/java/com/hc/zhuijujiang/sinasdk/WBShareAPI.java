package com.hc.zhuijujiang.sinasdk;

import android.content.Context;

import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.util.Log;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博分享。The Weibo service can't be reached in this build, so a share reports that Weibo is
 * not available through WBShareResult.
 */
public class WBShareAPI {
	private static final String TAG = "WBShareAPI";
	private WBShareResult mShareResult;
	private Oauth2AccessToken mAccessToken;

	public interface WBShareResult {
		void wbShareSuccess();

		void wbShareFailed(String failedMsg);

		void wbShareCancel(String cancelMsg);
	}

	public WBShareAPI(Context context) {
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
		if (mShareResult != null) {
			mShareResult.wbShareFailed("未安装微博客户端");
		}
	}
}
