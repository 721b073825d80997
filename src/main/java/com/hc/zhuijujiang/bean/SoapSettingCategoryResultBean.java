/*
 * Wraps a list of SoapSettingCategoryBean topics together with an integer refresh flag.
 */
package com.hc.zhuijujiang.bean;

import java.util.List;

/**
 * 专题列表
 */
public class SoapSettingCategoryResultBean {

	private List<SoapSettingCategoryBean> datas;
	private int refreshFlag;

	public List<SoapSettingCategoryBean> getDatas() {
		return datas;
	}

	public int getRefreshFlag() {
		return refreshFlag;
	}
}
