/*
 * Read-only guide popup data: an integer type plus a target url and an image reference.
 */
package com.hc.zhuijujiang.bean;

/**
 * 引导弹窗信息
 */
public class GuidePopupInfoBean {

	private int type;
	private String url;
	private String img;

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}
}
