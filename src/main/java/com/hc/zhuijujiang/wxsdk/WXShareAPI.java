/*
 * Sends a web-page link to WeChat, either to the timeline or to a chat. The message carries the
 * title and, when the picture file can be decoded, a thumbnail of it. The title and picture path
 * are fixed at construction, and the IWXAPI passed in does the sending.
 */
package com.hc.zhuijujiang.wxsdk;

import java.io.ByteArrayOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.util.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享。Shares through WeChat when the SDK finds it installed; otherwise it says so.
 */
public class WXShareAPI {
	private static final String TAG = "WXShareAPI";
	private static final int THUMB_SIZE = 150;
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
		// When the WeChat app is missing, a toast says so and nothing is sent.
		if (!mApi.isWXAppInstalled()) {
			Toast.makeText(mContext, R.string.errcode_no_wx, Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = mTitle;
		Bitmap picture = BitmapFactory.decodeFile(mImagePath);
		// A file that is missing or won't decode gives null, and the message then goes without a
		// thumbnail.
		if (picture != null) {
			// the thumb is a small JPEG
			ByteArrayOutputStream thumb = new ByteArrayOutputStream();
			// The picture is scaled with filtering to a THUMB_SIZE square, 150 by 150 px, then
			// compressed as JPEG at quality 85.
			Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 85, thumb);
			msg.thumbData = thumb.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}
}
