/*
 * Hides a LoadingLayout when an image load ends, if asked to. AsyncBitmapLoader calls onFinish
 * only while the row's view tag still matches the URL.
 */
package com.hc.zhuijujiang.image;

import android.widget.BaseAdapter;

import com.hc.zhuijujiang.view.LoadingLayout;

/**
 * 列表行内图片加载的进度提示：调用方先让 loadingView 显示，加载结束后（hideWhenDone 为 true 时）隐藏。
 */
public class LoadProgressCallback {

	private final boolean mHideWhenDone;
	private final LoadingLayout mLoadingView;

	public LoadProgressCallback(BaseAdapter adapter, boolean hideWhenDone, LoadingLayout loadingView) {
		mHideWhenDone = hideWhenDone;
		mLoadingView = loadingView;
	}

	/** 加载结束，主线程调用。 */
	void onFinish() {
		// If hideWhenDone is false or there is no view, finishing leaves the indicator unchanged.
		if (mHideWhenDone && mLoadingView != null) {
			mLoadingView.setStyle(LoadingLayout.STYLE_HIDDEN);
		}
	}
}
