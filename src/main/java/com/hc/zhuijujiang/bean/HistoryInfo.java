/*
 * Mutable row of the watch history. It holds the soap and episode identity, display text, an image
 * url, a time string, and two flags: one for showing the comment and one for deletion. Every field
 * has a setter, so callers build rows piece by piece.
 */
package com.hc.zhuijujiang.bean;

/**
 * 观看记录的一行
 */
public class HistoryInfo {

	private String title;
	private String episodeName;
	private int sopaId;
	private int episodeIndex;
	private int episodeId;
	private String episodeImageUrl;
	/**
	 * showComment has a setter but no getter, so it can be written through this class but not read
	 * back through it.
	 */
	private boolean showComment;
	private String time;
	/**
	 * Per-row deletion flag, false until set and read through isDelete.
	 */
	private boolean delete;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public int getSopaId() {
		return sopaId;
	}

	public void setSopaId(int sopaId) {
		this.sopaId = sopaId;
	}

	public int getEpisodeIndex() {
		return episodeIndex;
	}

	public void setEpisodeIndex(int episodeIndex) {
		this.episodeIndex = episodeIndex;
	}

	public int getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(int episodeId) {
		this.episodeId = episodeId;
	}

	public String getEpisodeImageUrl() {
		return episodeImageUrl;
	}

	public void setEpisodeImageUrl(String episodeImageUrl) {
		this.episodeImageUrl = episodeImageUrl;
	}

	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
