/*
 * Holds only the nested selection callback; the private constructor keeps the outer class from
 * being instantiated.
 */
package com.hc.zhuijujiang.activity;

/**
 * 下载列表项的选择回调，DownLoadingListAdapter 用它通知选择变化。
 */
public class DownloadItem {

	private DownloadItem() {
	}

	public interface DownloadSelectListener {
		/** 某条下载的选中状态改变 */
		void onDownloadSelectionChanged(long downloadId, boolean selected);

		/** 某条下载当前是否选中 */
		boolean isDownloadSelected(long downloadId);
	}
}
