/*
 * Behaves exactly as CustomListView; only the constructor used for inflation from a layout is
 * declared.
 */
package com.hc.zhuijujiang.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 推荐、热剧列表用的下拉刷新/加载更多 ListView（与 CustomListView 相同）。
 */
public class RecommendCustomListView extends CustomListView {

	public RecommendCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
