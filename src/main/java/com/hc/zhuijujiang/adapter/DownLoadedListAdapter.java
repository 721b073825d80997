/*
 * Shows one row per series from a cursor grouped by soap_id, with a cover, the series name and a
 * "downloaded N episodes | size" line. For each bound row, bindView runs its own DownloadManager
 * query, filtered by series name and status, to count episodes and total their sizes, and closes
 * that cursor before returning. A DataSetObserver redraws the storage bar and tells the optional
 * DataChangeListener whether any rows remain. Delete mode comes from the static DownLoadedFragment
 * flag.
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
import com.hc.zhuijujiang.activity.DownLoadedFragment;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;

/**
 * 已下载列表的适配器：游标按 soap_id 分组，每行一部剧（图片、剧名、集数和大小）。
 * 数据变化时通知 DataChangeListener 并刷新存储条。
 */
public class DownLoadedListAdapter extends CursorAdapter {

	/**
	 * Receives true when the cursor still has rows after a change, and false when it has none or
	 * is invalidated.
	 */
	public interface DataChangeListener {
		void onDataChange(boolean isHaveData);
	}

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final AsyncBitmapLoader mLoader;
	private final DownloadManager mDownloadManager;
	private final TextView mSDSize;
	private final TextView mSDSizeBack;
	private final int mScreenWidth;
	/**
	 * Optional and may stay null; every use is guarded by a null check.
	 */
	private DataChangeListener mDataChangeListener;

	public DownLoadedListAdapter(Context context, Cursor groupCursor, AsyncBitmapLoader loader,
			DownloadManager downloadManager, TextView sdSize, TextView sdSizeBack, int screenWidth) {
		// true enables auto-requery, so changes to the download data requery the cursor and reach
		// the observer below.
		super(context, groupCursor, true);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoader = loader;
		mDownloadManager = downloadManager;
		mSDSize = sdSize;
		mSDSizeBack = sdSizeBack;
		mScreenWidth = screenWidth;
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				DownLoadingListAdapter.showAvailableSize(mContext, mSDSize, mSDSizeBack, mScreenWidth);
				if (mDataChangeListener != null) {
					// getCount() is read after the change, so deleting the last series reports
					// false.
					mDataChangeListener.onDataChange(getCount() > 0);
				}
			}

			@Override
			public void onInvalidated() {
				if (mDataChangeListener != null) {
					// An invalidated cursor is always reported as empty, whatever its previous
					// count.
					mDataChangeListener.onDataChange(false);
				}
			}
		});
	}

	public void setDataChangeListener(DataChangeListener listener) {
		mDataChangeListener = listener;
	}

	private static class ViewHolder {
		ImageView select;
		View loading;
		ImageView image;
		TextView title;
		TextView numSize;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.down_loaded_fragment_item_layout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.select = (ImageView) view.findViewById(R.id.down_loaded_select_delet_bt);
		holder.loading = view.findViewById(R.id.down_loaded_loadingImg);
		holder.image = (ImageView) view.findViewById(R.id.down_loaded_dram_image);
		holder.title = (TextView) view.findViewById(R.id.download_dram_title);
		holder.numSize = (TextView) view.findViewById(R.id.download_dram_num_size);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String soapName = cursor.getString(cursor.getColumnIndexOrThrow("soap_name"));
		holder.title.setText(soapName);
		String image = cursor.getString(cursor.getColumnIndexOrThrow("soap_image_url"));
		// If the series has no cover URL, the cover comes from the episode image URL in the
		// cursor's current row.
		if (image == null || image.length() == 0) {
			image = cursor.getString(cursor.getColumnIndexOrThrow("eposide_image_url"));
		}
		DownLoadingListAdapter.bindImage(mLoader, holder.image, holder.loading, image);

		// 这部剧已下载完成的集数和总大小
		DownloadManager.Query query = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		// Only rows with status value 200 are counted, and series are matched by soap_name rather
		// than by the group's soap_id.
		query.setFilterByStatus(200);
		query.setFilterBySoapName(soapName);
		Cursor episodes = mDownloadManager.query(query);
		int count = 0;
		long size = 0;
		// The finally block closes the per-row cursor even if the column lookup throws, because a
		// new cursor is opened on every bind.
		try {
			int sizeColumn = episodes.getColumnIndexOrThrow("total_size");
			while (episodes.moveToNext()) {
				count++;
				// Negative sizes add nothing. For example, episodes of 300 MB, -1 and 200 MB give
				// count 3 and a total of 500 MB.
				size += Math.max(0, episodes.getLong(sizeColumn));
			}
		} finally {
			episodes.close();
		}
		holder.numSize.setText("已下载" + count + "集 | " + Formatter.formatFileSize(mContext, size));

		if (DownLoadedFragment.mDownLoadedDeleteMode) {
			boolean selected = cursor.getInt(cursor.getColumnIndexOrThrow("delete_state")) == DownloadManager.DELETE_STATE_SELECTED;
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setImageResource(selected ? R.drawable.delete_checked : R.drawable.delete_unchecked);
		} else {
			holder.select.setVisibility(View.GONE);
		}
	}
}
