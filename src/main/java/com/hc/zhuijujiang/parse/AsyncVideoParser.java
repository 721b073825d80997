/*
 * Each call creates a main-looper VideoParserHandler bound to the listener and page URL. It wraps
 * the request in VideoParserInfo and queues a VideoParserTask on a shared pool. client and extra
 * are accepted but never forwarded.
 */
package com.hc.zhuijujiang.parse;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程用解析脚本把剧集网页地址解析成视频地址，结果在主线程交给 VideoParserListener。
 */
public class AsyncVideoParser {

	/**
	 * Static, so all instances together run at most two parses at a time.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	private final Context mContext;

	public AsyncVideoParser(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @param url 剧集网页地址
	 * @param platform 传给脚本的平台参数
	 * @param type 0 播放（sniff），1 下载（download）
	 * @param client 客户端标记（"and"），脚本不使用
	 * @param extra 附加参数，脚本不使用
	 */
	public void parserVideoUrl(String url, String platform, int type, String client, Object extra,
			VideoParserListener listener) {
		VideoParserHandler handler = new VideoParserHandler(Looper.getMainLooper(), listener, url);
		sExecutor.execute(new VideoParserTask(new VideoParserInfo(url, mContext, platform, type, handler)));
	}
}
