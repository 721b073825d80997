/*
 * Plain data holder for one downloadable resource row. isChinese and isHD are ints, dowloadCount
 * is a String, and resState is a flag; there is no logic beyond getters and setters.
 */
package com.hc.zhuijujiang.bean;

/**
 * 网盘资源列表的一行
 */
public class DownloadResourceInfo {

	private int id;
	private String title;
	private int isChinese;
	private int isHD;
	private String date;
	private String dowloadCount;
	private String downloadUrlString;
	private boolean resState;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsChinese() {
		return isChinese;
	}

	public void setIsChinese(int isChinese) {
		this.isChinese = isChinese;
	}

	public int getIsHD() {
		return isHD;
	}

	public void setIsHD(int isHD) {
		this.isHD = isHD;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDowloadCount() {
		return dowloadCount;
	}

	public void setDowloadCount(String dowloadCount) {
		this.dowloadCount = dowloadCount;
	}

	public String getDownloadUrlString() {
		return downloadUrlString;
	}

	public void setDownloadUrlString(String downloadUrlString) {
		this.downloadUrlString = downloadUrlString;
	}

	public boolean isResState() {
		return resState;
	}

	public void setResState(boolean resState) {
		this.resState = resState;
	}
}
