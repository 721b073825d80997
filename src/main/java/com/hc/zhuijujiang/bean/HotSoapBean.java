/*
 * Mutable soap entry for the home page lists: id, name, image source, favorite, series and online
 * resource counts, and a status string. Its seven fields match, in the same order, the seven
 * columns of the home_hot_soap_info and home_classic_soap_info tables that DBUtil creates and
 * reads back by position. Changing the field order or adding a field therefore needs the same
 * change in that table layout.
 */
package com.hc.zhuijujiang.bean;

/**
 * 首页剧集
 */
public class HotSoapBean {

	private int id;
	private String name;
	private String homepageSrc;
	private int favoritesCount;
	private int seriesCount;
	private int onlineResNum;
	private String soapStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHomepageSrc() {
		return homepageSrc;
	}

	public void setHomepageSrc(String homepageSrc) {
		this.homepageSrc = homepageSrc;
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public void setFavoritesCount(int favoritesCount) {
		this.favoritesCount = favoritesCount;
	}

	public int getSeriesCount() {
		return seriesCount;
	}

	public void setSeriesCount(int seriesCount) {
		this.seriesCount = seriesCount;
	}

	public int getOnlineResNum() {
		return onlineResNum;
	}

	public void setOnlineResNum(int onlineResNum) {
		this.onlineResNum = onlineResNum;
	}

	public String getSoapStatus() {
		return soapStatus;
	}

	public void setSoapStatus(String soapStatus) {
		this.soapStatus = soapStatus;
	}
}
