/*
 * Top-level ad response holding the list of ads.
 */
package com.hc.zhuijujiang.bean;

import java.util.List;

/**
 * getAdsDataForAndroid 的结果（数字事件键已改名为 event*）
 */
public class AdsDataForAndroidBean {

	private List<AdsBean> ads;

	public List<AdsBean> getAds() {
		return ads;
	}
}
