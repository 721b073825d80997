/*
 * Plain data holder for one downloaded episode: series id and name, titles, image and local file
 * paths, and episode id, index and type, with no logic beyond getters and setters.
 */
package com.hc.zhuijujiang.bean;

/**
 * 已下载的一集
 */
public class DownLoadBean {

	private int soapId;
	private String soapName;
	private String title;
	private String imagePath;
	private String localPath;
	private int episodeId;
	private int episodeIndex;
	private String episodeType;

	public int getSoapId() {
		return soapId;
	}

	public void setSoapId(int soapId) {
		this.soapId = soapId;
	}

	public String getSoapName() {
		return soapName;
	}

	public void setSoapName(String soapName) {
		this.soapName = soapName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(int episodeId) {
		this.episodeId = episodeId;
	}

	public int getEpisodeIndex() {
		return episodeIndex;
	}

	public void setEpisodeIndex(int episodeIndex) {
		this.episodeIndex = episodeIndex;
	}

	public String getEpisodeType() {
		return episodeType;
	}

	public void setEpisodeType(String episodeType) {
		this.episodeType = episodeType;
	}
}
