package com.hc.zhuijujiang.view;

import android.widget.AbsListView;

/**
 * ViewPager 各页与带浮动头部的页面之间的滚动联动。
 */
public interface ScrollTabHolder {

	/** 让本页的列表滚到与头部可见高度 scrollHeight 对齐 */
	void adjustScroll(int scrollHeight);

	/** 第 pagePosition 页的列表滚动了 */
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
