/*
 * Holds three comma-joined strings of episode ids, names and create times. Nothing here splits
 * them or checks that the three lists have the same length.
 */
package com.hc.zhuijujiang.bean;

/**
 * 剧的分集信息（逗号分隔）
 */
public class SoapOthersDetailBean {

	private String episodeIds;
	private String episodeNames;
	private String createTimes;

	public String getEpisodeIds() {
		return episodeIds;
	}

	public String getEpisodeNames() {
		return episodeNames;
	}

	public String getCreateTimes() {
		return createTimes;
	}
}
