/*
 * Wraps a list of SeedResourceBean entries together with an integer refresh flag.
 */
package com.hc.zhuijujiang.bean;

import java.util.List;

/**
 * 网盘资源列表
 */
public class SeedResourceResultBean {

	private List<SeedResourceBean> datas;
	private int refreshFlag;

	public List<SeedResourceBean> getDatas() {
		return datas;
	}

	public int getRefreshFlag() {
		return refreshFlag;
	}
}
