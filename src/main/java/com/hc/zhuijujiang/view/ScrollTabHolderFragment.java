/*
 * Stores the ScrollTabHolder that a page reports its list scrolling to; it stays null until
 * setScrollTabHolder is called.
 */
package com.hc.zhuijujiang.view;

import android.support.v4.app.Fragment;

/**
 * 带滚动联动的 ViewPager 页，列表滚动通过 mScrollTabHolder 报告给页面。
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}
}
