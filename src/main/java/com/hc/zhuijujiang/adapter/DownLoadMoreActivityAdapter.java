/*
 * Binds one row per downloaded episode from a cursor, showing its image, name and formatted size.
 * Each row caches its child views in a ViewHolder stored in the view's tag, so each row looks them
 * up only once. A DataSetObserver redraws the storage bar through
 * DownLoadingListAdapter.showAvailableSize whenever the data changes, for example after episodes
 * are deleted. The check button is driven by the static delete-mode flag on DownLoadMoreActivity
 * together with each row's delete_state column.
 */
package com.hc.zhuijujiang.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.activity.DownLoadMoreActivity;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;

/**
 * 一部剧已下载各集的适配器：图片、集名（含第几集）和大小，删除模式下显示选择按钮。
 * 删除后存储条随数据变化刷新。
 */
public class DownLoadMoreActivityAdapter extends CursorAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final AsyncBitmapLoader mLoader;

	/**
	 * sdSize, sdSizeBack and screenWidth are captured only by the observer below and are not kept
	 * as fields.
	 */
	public DownLoadMoreActivityAdapter(Context context, Cursor cursor, final TextView sdSize,
			AsyncBitmapLoader loader, final TextView sdSizeBack, final int screenWidth) {
		// true turns on auto-requery, so content changes in the cursor requery it and fire the
		// observer registered below.
		super(context, cursor, true);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoader = loader;
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				DownLoadingListAdapter.showAvailableSize(mContext, sdSize, sdSizeBack, screenWidth);
			}
		});
	}

	/**
	 * Filled once in newView and read back from the view tag in bindView, so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView select;
		View loading;
		ImageView image;
		TextView title;
		TextView numSize;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.down_load_more_activity_item_layout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.select = (ImageView) view.findViewById(R.id.down_load_more_delet_selet_bt);
		holder.loading = view.findViewById(R.id.down_load_more_loadingImg);
		holder.image = (ImageView) view.findViewById(R.id.down_load_more_dram_image);
		holder.title = (TextView) view.findViewById(R.id.down_load_more_dram_title);
		holder.numSize = (TextView) view.findViewById(R.id.down_load_more_dram_num_size);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String title = cursor.getString(cursor.getColumnIndexOrThrow("eposide_name"));
		// A null or empty episode name falls back to the missing_title string.
		holder.title.setText(title == null || title.length() == 0
				? mContext.getString(R.string.missing_title) : title);
		DownLoadingListAdapter.bindImage(mLoader, holder.image, holder.loading,
				cursor.getString(cursor.getColumnIndexOrThrow("eposide_image_url")));
		long size = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
		// Negative sizes are clamped to zero before formatting, so an unknown size shows as zero
		// bytes instead of a negative figure.
		holder.numSize.setText(Formatter.formatFileSize(mContext, Math.max(0, size)));

		// The static flag is read on every bind, so after toggling it the list needs a data-set
		// change before visible rows update.
		if (DownLoadMoreActivity.mIsDeleteMode) {
			// Only DELETE_STATE_SELECTED counts as checked; any other delete_state value shows the
			// unchecked icon.
			boolean selected = cursor.getInt(cursor.getColumnIndexOrThrow("delete_state")) == DownloadManager.DELETE_STATE_SELECTED;
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setImageResource(selected ? R.drawable.delete_checked : R.drawable.delete_unchecked);
		} else {
			holder.select.setVisibility(View.GONE);
		}
	}
}
