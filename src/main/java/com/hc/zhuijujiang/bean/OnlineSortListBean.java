/*
 * Read-only soap entry in the sort list. It carries the same id, name, image and count fields as
 * HotSoapBean, but its status string is named updateStatus and it has no setters.
 */
package com.hc.zhuijujiang.bean;

/**
 * 选剧列表中的剧
 */
public class OnlineSortListBean {

	private int id;
	private String name;
	private String homepageSrc;
	private int favoritesCount;
	private int seriesCount;
	private int onlineResNum;
	private String updateStatus;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHomepageSrc() {
		return homepageSrc;
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public int getSeriesCount() {
		return seriesCount;
	}

	public int getOnlineResNum() {
		return onlineResNum;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}
}
