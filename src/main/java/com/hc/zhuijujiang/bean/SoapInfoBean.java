/*
 * Read-only soap identity: a name, a numeric id and an online image reference.
 */
package com.hc.zhuijujiang.bean;

/**
 * 剧信息
 */
public class SoapInfoBean {

	private String soapName;
	private int soapId;
	private String onlineImg;

	public String getSoapName() {
		return soapName;
	}

	public int getSoapId() {
		return soapId;
	}

	public String getOnlineImg() {
		return onlineImg;
	}
}
