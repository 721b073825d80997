package com.hc.zhuijujiang.sinasdk;

import android.content.Context;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博用户信息。The Weibo user service can't be reached in this build, so the lookup fails
 * through WBUserResult.
 */
public class WBUserAPI {
	private Context mContext;
	private WBUserResult mUserResult;

	public interface WBUserResult {
		void wbUserSuccess(String successMsg, String name, String uid);

		void wbUserFailed(String errMsg);

		/** The app's own user id, to which the Weibo account would be bound. */
		int getUserId();
	}

	public WBUserAPI(Context context) {
		mContext = context;
	}

	public void setUserResult(WBUserResult userResult) {
		mUserResult = userResult;
	}

	public void getWBUserInfo() {
		if (mUserResult == null) {
			return;
		}
		Oauth2AccessToken token = AccessTokenKeeper.readSinaAccessToken(mContext);
		if (token == null || !token.isSessionValid()) {
			mUserResult.wbUserFailed(mContext.getString(R.string.weibosdk_demo_access_token_is_empty));
		} else {
			mUserResult.wbUserFailed("无法连接微博");
		}
	}
}
