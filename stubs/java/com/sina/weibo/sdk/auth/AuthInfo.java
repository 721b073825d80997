// Stand-in for the Weibo SDK: the app's registration (app key, redirect page, scope) that an authorization asks for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	@Override
	public String toString() {
		return appKey + " " + redirectUrl + " " + scope;
	}
}
