/*
 * Read-only base information for one soap. Name, description, update status, cover source, actors,
 * first air time and category are strings, and the download flag and series count are integers.
 * Each text getter returns null when its field was never set.
 */
package com.hc.zhuijujiang.bean;

/**
 * 剧的基本信息
 */
public class SoapBaseDetailBean {

	private String name;
	private int downloadFlag;
	private String descript;
	private String updateStatus;
	private String soapSrc;
	private String actors;
	private String firstTime;
	private int seriesCount;
	private String category;

	public String getName() {
		return name;
	}

	public int getDownloadFlag() {
		return downloadFlag;
	}

	public String getDescript() {
		return descript;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public String getSoapSrc() {
		return soapSrc;
	}

	public String getActors() {
		return actors;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public int getSeriesCount() {
		return seriesCount;
	}

	public String getCategory() {
		return category;
	}
}
