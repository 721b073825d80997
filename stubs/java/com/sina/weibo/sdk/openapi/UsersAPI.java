// Stand-in for the Weibo SDK: the user's profile comes from the Weibo client, and this machine has none, so the request fails.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		// This request always fails here, while the Weibo SDK fetches the profile over HTTP.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException(token.isSessionValid()
						? "未安装微博客户端，无法读取用户 " + uid : "授权已过期"));
			}
		});
	}
}
