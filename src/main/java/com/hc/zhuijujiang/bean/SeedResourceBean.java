/*
 * Read-only cloud-drive resource entry. It holds an id, a title, integer cn and hd flags, the
 * update time as a string, a download count and the resource url.
 */
package com.hc.zhuijujiang.bean;

/**
 * 网盘资源
 */
public class SeedResourceBean {

	private int id;
	private String title;
	private int cnFlag;
	private int hdFlag;
	private String updateTime;
	private int downloadCount;
	private String url;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCnFlag() {
		return cnFlag;
	}

	public int getHdFlag() {
		return hdFlag;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public String getUrl() {
		return url;
	}
}
