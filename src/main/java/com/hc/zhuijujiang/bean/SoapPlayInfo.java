/*
 * Serializable, mutable entry of a play list. It holds the episode id, index and type, an original
 * url and a web url, a local flag with its local url, and an image url. Every field is a plain
 * value or String, so the whole object serializes with default Java serialization.
 */
package com.hc.zhuijujiang.bean;

import java.io.Serializable;

/**
 * 播放列表中的一集
 */
public class SoapPlayInfo implements Serializable {

	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
	 * compatible. Changing it makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int episodeId;
	private int episodeIndex;
	private String episodeType;
	private String orgUrl;
	private String webUrl;
	/**
	 * local and localUrl are independent fields, and nothing here keeps them consistent with each
	 * other or with orgUrl and webUrl.
	 */
	private boolean local;
	private String episodeImageUrl;
	private String localUrl;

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

	public String getOrgUrl() {
		return orgUrl;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String getEpisodeImageUrl() {
		return episodeImageUrl;
	}

	public void setEpisodeImageUrl(String episodeImageUrl) {
		this.episodeImageUrl = episodeImageUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
