/*
 * Mutable description of one downloadable episode: index, id, live path, image url and type
 * string. The eposide spelling is part of every field and accessor name, as in
 * DownloadManager.DownLoadRequest's setters, so callers must use the names exactly as written.
 */
package com.hc.zhuijujiang.bean;

/**
 * 可下载的一集
 */
public class SoapDownloadInfo {

	private int eposideIndex;
	private String livePath;
	private int eposideId;
	private String eposideImageUrl;
	private String eposideType;

	public int getEposideIndex() {
		return eposideIndex;
	}

	public void setEposideIndex(int eposideIndex) {
		this.eposideIndex = eposideIndex;
	}

	public String getLivePath() {
		return livePath;
	}

	public void setLivePath(String livePath) {
		this.livePath = livePath;
	}

	public int getEposideId() {
		return eposideId;
	}

	public void setEposideId(int eposideId) {
		this.eposideId = eposideId;
	}

	public String getEposideImageUrl() {
		return eposideImageUrl;
	}

	public void setEposideImageUrl(String eposideImageUrl) {
		this.eposideImageUrl = eposideImageUrl;
	}

	public String getEposideType() {
		return eposideType;
	}

	public void setEposideType(String eposideType) {
		this.eposideType = eposideType;
	}
}
