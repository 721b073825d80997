package com.hc.zhuijujiang.parse;

/**
 * 视频地址解析结果回调。
 */
public interface VideoParserListener {
	/** 解析成功，realUrl 为播放/下载地址 */
	void parserCompleted(String realUrl);

	/** 解析失败，webUrl 为原网页地址 */
	void parserError(String webUrl, String errorMessage);
}
