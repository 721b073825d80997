/*
 * Turns one parse's result or error into exactly one listener call on the handler's looper thread,
 * and drops later messages.
 */
package com.hc.zhuijujiang.parse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把 VideoParserTask 的消息交给 VideoParserListener：what 1 为解析结果，what 0 为错误信息。
 * 解析线程直接调用 handleMessage 时，消息转到本 Handler 的线程上处理；每次解析只回调一次。
 */
public class VideoParserHandler extends Handler {

	private final VideoParserListener mListener;
	private final String mWebUrl;
	private boolean mDelivered = false;

	public VideoParserHandler(Looper looper, VideoParserListener listener, String webUrl) {
		super(looper);
		mListener = listener;
		mWebUrl = webUrl;
	}

	@Override
	public void handleMessage(Message msg) {
		// When called on another thread, a copy of the message is sent so the same what and obj
		// are handled on the looper thread.
		if (Looper.myLooper() != getLooper()) {
			sendMessage(Message.obtain(msg));
			return;
		}
		if (mDelivered || mListener == null) {
			return;
		}
		// Set before the callback runs, so a later message, such as an error after a result, is
		// ignored.
		mDelivered = true;
		if (msg.what == 1) {
			mListener.parserCompleted((String) msg.obj);
		} else {
			mListener.parserError(mWebUrl, (String) msg.obj);
		}
	}
}
