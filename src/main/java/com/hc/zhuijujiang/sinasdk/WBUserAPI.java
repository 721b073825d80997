/*
 * Fetches the signed-in Weibo user's profile through the SDK's UsersAPI, using the token stored by
 * AccessTokenKeeper, and hands screen_name and idstr, plus the raw JSON, to WBUserResult. The
 * listener must be set first: without it the call does nothing.
 */
package com.hc.zhuijujiang.sinasdk;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

/**
 * 微博用户信息：reads the signed-in Weibo user's name and id through the Weibo SDK and reports them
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
		// The token is read on every call, so a login done after construction is picked up.
		Oauth2AccessToken token = AccessTokenKeeper.readSinaAccessToken(mContext);
		if (token == null || !token.isSessionValid()) {
			mUserResult.wbUserFailed(mContext.getString(R.string.weibosdk_demo_access_token_is_empty));
			return;
		}
		// The uid string kept with the token is parsed to a long for the show request.
		new UsersAPI(mContext, WBLogin.APP_KEY, token).show(Long.parseLong(token.getUid()), new RequestListener() {
			@Override
			public void onComplete(String response) {
				try {
					JSONObject user = new JSONObject(response);
					// Either field missing raises JSONException, which is reported as a failure
					// with its message.
					mUserResult.wbUserSuccess(response, user.getString("screen_name"), user.getString("idstr"));
				} catch (JSONException e) {
					mUserResult.wbUserFailed(e.getMessage());
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				mUserResult.wbUserFailed(e.getMessage());
			}
		});
	}
}
