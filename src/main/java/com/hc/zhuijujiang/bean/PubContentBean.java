/*
 * Read-only ad content: a title, a description, a landing url and a nested Screenshots object that
 * holds one image url. getScreenshots returns null when no screenshot object was set, so check it
 * before calling getUrl.
 */
package com.hc.zhuijujiang.bean;

/**
 * 广告内容（pubContent 解码后的 JSON）
 */
public class PubContentBean {

	private String title;
	private String description;
	private Screenshots screenshots;
	private String landingURL;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Screenshots getScreenshots() {
		return screenshots;
	}

	public String getLandingURL() {
		return landingURL;
	}

	/** 广告图片 */
	public static class Screenshots {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
