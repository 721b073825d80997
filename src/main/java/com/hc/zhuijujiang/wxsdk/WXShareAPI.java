package com.hc.zhuijujiang.wxsdk;

import android.content.Context;
import android.widget.Toast;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.util.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享。Only shares through WeChat when the SDK finds it installed; otherwise it says so.
 */
public class WXShareAPI {
	private static final String TAG = "WXShareAPI";
	private Context mContext;
	private String mTitle;
	private String mImagePath;
	private IWXAPI mApi;

	public WXShareAPI(Context context, String title, String imagePath, IWXAPI api) {
		mContext = context;
		mTitle = title;
		mImagePath = imagePath;
		mApi = api;
	}

	/**
	 * @param type 2: a web page
	 * @param toTimeline true: 朋友圈, false: 微信好友
	 */
	public void sendMessageToWX(String url, int type, boolean toTimeline) {
		Log.d(TAG, "share " + mTitle + " " + url + " image " + mImagePath + " type " + type + (toTimeline ? " timeline" : " friend"));
		// The SDK this build has can't hand a message to WeChat, so it can only answer that WeChat
		// is missing.
		if (!mApi.isWXAppInstalled()) {
			Toast.makeText(mContext, R.string.errcode_no_wx, Toast.LENGTH_SHORT).show();
		}
	}
}
