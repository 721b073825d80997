/*
 * One ad record: its content string and the tracking URLs grouped by event.
 */
package com.hc.zhuijujiang.bean;

import java.util.List;

/**
 * 一条广告，pubContent 为 Base64（解码后替换回原处）
 */
public class AdsBean {

	private String pubContent;
	private EventTracking eventTracking;

	public String getPubContent() {
		return pubContent;
	}

	public void setPubContent(String pubContent) {
		this.pubContent = pubContent;
	}

	public EventTracking getEventTracking() {
		return eventTracking;
	}

	/** 广告事件跟踪：8 点击，18 展示，120 获取 */
	public static class EventTracking {

		/**
		 * Each field may be null when the event is absent, and callers should check before calling
		 * getUrls.
		 */
		private EventUrls event8;
		private EventUrls event18;
		private EventUrls event120;

		public EventUrls getEvent8() {
			return event8;
		}

		public EventUrls getEvent18() {
			return event18;
		}

		public EventUrls getEvent120() {
			return event120;
		}
	}

	/** 一个事件的跟踪地址 */
	public static class EventUrls {

		private List<String> urls;

		public List<String> getUrls() {
			return urls;
		}
	}
}
