/*
 * Combines one SoapInfoBean with the list of that soap's EpisodeInfoBean online resources.
 */
package com.hc.zhuijujiang.bean;

import java.util.List;

/**
 * 剧的在线资源
 */
public class SoapInfoResultBean {

	private SoapInfoBean soapInfo;
	private List<EpisodeInfoBean> episodeInfo;

	public SoapInfoBean getSoapInfo() {
		return soapInfo;
	}

	public List<EpisodeInfoBean> getEpisodeInfo() {
		return episodeInfo;
	}
}
