/*
 * Holds the inputs of one video address parse: the page URL, a Context, the platform string, the
 * mode and the handler. Every field is final and set only in the constructor, so the values stay
 * fixed for the whole parse and are read back through the getters.
 */
package com.hc.zhuijujiang.parse;

import android.content.Context;

/**
 * 一次视频地址解析的参数。
 */
public class VideoParserInfo {

	private final String videoURL;
	private final Context context;
	private final String platform;
	private final int type;
	private final VideoParserHandler videoParserHandler;

	/** type：0 调用脚本的 sniff（播放），其他调用 download（下载） */
	public VideoParserInfo(String videoURL, Context context, String platform, int type,
			VideoParserHandler videoParserHandler) {
		this.videoURL = videoURL;
		this.context = context;
		this.platform = platform;
		this.type = type;
		this.videoParserHandler = videoParserHandler;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public Context getContext() {
		return context;
	}

	public String getPlatform() {
		return platform;
	}

	public int getType() {
		return type;
	}

	public VideoParserHandler getVideoParserHandler() {
		return videoParserHandler;
	}
}
