/*
 * Pairs two lists of HotSoapBean for the home page, one of hot soaps and one of classic soaps.
 * Either list is null if it was never set.
 */
package com.hc.zhuijujiang.bean;

import java.util.List;

/**
 * 首页热剧与经典剧
 */
public class HomeSoapDetailInfoBean {

	private List<HotSoapBean> hotSoap;
	private List<HotSoapBean> classicSoap;

	public List<HotSoapBean> getHotSoap() {
		return hotSoap;
	}

	public List<HotSoapBean> getClassicSoap() {
		return classicSoap;
	}
}
