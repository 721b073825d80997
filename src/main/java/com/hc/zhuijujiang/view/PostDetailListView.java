/*
 * Adds nothing to CustomListView beyond the two-argument constructor that layout inflation calls.
 */
package com.hc.zhuijujiang.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下载列表用的 ListView：带一行（下拉刷新）头部，所以第 position 项对应数据的 position - 1 行。
 */
public class PostDetailListView extends CustomListView {

	public PostDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
