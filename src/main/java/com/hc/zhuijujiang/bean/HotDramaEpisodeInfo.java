/*
 * One cell in an episode picker grid. It holds the drama number as a string, the episode id, and
 * an integer new flag, and all three can be set.
 */
package com.hc.zhuijujiang.bean;

/**
 * 选集格子中的一集
 */
public class HotDramaEpisodeInfo {

	private String drama_number;
	private int episodeId;
	private int newFlag;

	public String getDrama_number() {
		return drama_number;
	}

	public void setDrama_number(String drama_number) {
		this.drama_number = drama_number;
	}

	public int getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(int episodeId) {
		this.episodeId = episodeId;
	}

	public int getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}
}
