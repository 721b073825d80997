/*
 * Holds the online resources for one episode. Each nested Online entry carries only an integer
 * type.
 */
package com.hc.zhuijujiang.bean;

import java.util.List;

/**
 * 单集详情
 */
public class EpisodeBean {

	private List<Online> online;

	public List<Online> getOnline() {
		return online;
	}

	/** 在线资源类型 */
	public static class Online {

		private int type;

		public int getType() {
			return type;
		}
	}
}
