/*
 * Read-only set of integer switches, one per ad slot: login, video play and pause, home page, soap
 * and variety lists, the my page, forum views, episode, download screens, filters, resource and
 * post. Each getter returns its field unchanged. The class gives no meaning to particular values,
 * so callers decide how a number selects an ad source.
 */
package com.hc.zhuijujiang.bean;

/**
 * 各广告位的广告来源开关
 */
public class GetAdvertisingSourceBean {

	/**
	 * Every field is a primitive int, so a slot that was never assigned reads as 0.
	 */
	private int login;
	private int videoPlay;
	private int videoSuspend;
	private int homepage;
	private int soap;
	private int variety;
	private int my;
	private int forumAttention;
	private int episode;
	private int downloadingAds;
	private int downloadAds;
	private int downloadMoreAds;
	private int filterTVPlay;
	private int filterVariety;
	private int resource;
	private int forumHot;
	private int forum;
	private int post;

	public int getLogin() {
		return login;
	}

	public int getVideoPlay() {
		return videoPlay;
	}

	public int getVideoSuspend() {
		return videoSuspend;
	}

	public int getHomepage() {
		return homepage;
	}

	public int getSoap() {
		return soap;
	}

	public int getVariety() {
		return variety;
	}

	public int getMy() {
		return my;
	}

	public int getForumAttention() {
		return forumAttention;
	}

	public int getEpisode() {
		return episode;
	}

	public int getDownloadingAds() {
		return downloadingAds;
	}

	public int getDownloadAds() {
		return downloadAds;
	}

	public int getDownloadMoreAds() {
		return downloadMoreAds;
	}

	public int getFilterTVPlay() {
		return filterTVPlay;
	}

	public int getFilterVariety() {
		return filterVariety;
	}

	public int getResource() {
		return resource;
	}

	public int getForumHot() {
		return forumHot;
	}

	public int getForum() {
		return forum;
	}

	public int getPost() {
		return post;
	}
}
