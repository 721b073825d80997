/*
 * Read-only holder for one episode's online resource. It has an integer id and index, a type and
 * path kept as strings, and an episode image reference, exposed through getters only.
 */
package com.hc.zhuijujiang.bean;

/**
 * 单集在线资源
 */
public class EpisodeInfoBean {

	private int onlineId;
	private String onlineType;
	private String onlinePath;
	private int onlineIndex;
	private String episodeImg;

	public int getOnlineId() {
		return onlineId;
	}

	public String getOnlineType() {
		return onlineType;
	}

	public String getOnlinePath() {
		return onlinePath;
	}

	public int getOnlineIndex() {
		return onlineIndex;
	}

	public String getEpisodeImg() {
		return episodeImg;
	}
}
