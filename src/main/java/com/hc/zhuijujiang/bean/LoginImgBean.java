/*
 * Read-only startup image settings. It holds a jump url, a show time as an integer, a title, and
 * two image sources. Fields stay null or 0 unless filled from outside this class.
 */
package com.hc.zhuijujiang.bean;

/**
 * 启动页图片配置
 */
public class LoginImgBean {

	private String androidImgJumpUrl;
	private int androidImgShowTime;
	private String androidImgTitle;
	private String androidSrc;
	private String androidLoginSrc;

	public String getAndroidImgJumpUrl() {
		return androidImgJumpUrl;
	}

	public int getAndroidImgShowTime() {
		return androidImgShowTime;
	}

	public String getAndroidImgTitle() {
		return androidImgTitle;
	}

	public String getAndroidSrc() {
		return androidSrc;
	}

	public String getAndroidLoginSrc() {
		return androidLoginSrc;
	}
}
