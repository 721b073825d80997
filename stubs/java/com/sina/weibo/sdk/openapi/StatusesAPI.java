// Stand-in for the Weibo SDK: posting a status goes through the Weibo client, and this machine has none, so the post fails.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	private static final String TAG = "StatusesAPI";
	private final Oauth2AccessToken token;

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	/** Posts the status with the picture at imageUrl. */
	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, final RequestListener listener) {
		Log.d(TAG, "post for " + token.getUid() + ": " + status + " " + imageUrl);
		// Every post fails in this stub, while the Weibo SDK sends the post to Weibo's open API
		// over HTTP.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("未安装微博客户端"));
			}
		});
	}
}
