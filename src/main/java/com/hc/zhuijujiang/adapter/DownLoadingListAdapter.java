/*
 * Binds each active download from a cursor, showing its title, image, bytes done and total,
 * percent, status text and a live speed. Speed is measured per download id in mSpeeds from the
 * byte difference between binds at least a second apart. While any row is running, each bind asks
 * for a storage-bar refresh, which is throttled to once per second and also fires the static
 * AvailaleSizeChange listener. The static helpers showAvailableSize and bindImage are shared with
 * the other download adapters.
 */
package com.hc.zhuijujiang.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.activity.DownLoadingFragment;
import com.hc.zhuijujiang.activity.DownloadItem;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 正在下载列表的适配器：图片、标题、大小、进度、速度和状态，删除模式下显示选择按钮。
 * 游标内容变化时自动重新查询。
 */
public class DownLoadingListAdapter extends CursorAdapter {

	/** 可用空间变化的回调（已下载页据此刷新存储条） */
	public interface AvailaleSizeChange {
		void sizeChange();
	}

	/**
	 * Static and shared by every instance. The last listener registered wins, and it stays set
	 * until replaced or set to null.
	 */
	private static AvailaleSizeChange sAvailaleSizeChange;

	public static void setAvailaleSizeChange(AvailaleSizeChange availaleSizeChange) {
		sAvailaleSizeChange = availaleSizeChange;
	}

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final DownloadItem.DownloadSelectListener mSelectListener;
	private final AsyncBitmapLoader mLoader;
	private final TextView mSDSize;
	private final TextView mSDSizeBack;
	private final int mScreenWidth;
	/** 每条下载的测速记录：{字节数, 时间, 速度} */
	private final Map<Long, long[]> mSpeeds = new HashMap<Long, long[]>();
	/**
	 * elapsedRealtime of the last storage-bar refresh; starts at zero, so the first running bind
	 * refreshes.
	 */
	private long mLastSizeUpdate;

	public DownLoadingListAdapter(Context context, Cursor cursor,
			DownloadItem.DownloadSelectListener selectListener, AsyncBitmapLoader loader,
			TextView sdSize, TextView sdSizeBack, int screenWidth) {
		// Auto-requery is on, so progress updates written to the cursor's source requery it and
		// rebind the rows.
		super(context, cursor, true);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSelectListener = selectListener;
		mLoader = loader;
		mSDSize = sdSize;
		mSDSizeBack = sdSizeBack;
		mScreenWidth = screenWidth;
	}

	private static class ViewHolder {
		ImageView select;
		View loading;
		ImageView image;
		TextView title;
		TextView size;
		ProgressBar progress;
		TextView speed;
		TextView status;
		TextView percent;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.down_loading_fragment_item_layout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.select = (ImageView) view.findViewById(R.id.down_loading_select_delet_bt);
		holder.loading = view.findViewById(R.id.down_loading_loadingImg);
		holder.image = (ImageView) view.findViewById(R.id.down_loading_dram_image);
		holder.title = (TextView) view.findViewById(R.id.down_loading_title);
		holder.size = (TextView) view.findViewById(R.id.down_loading_size_text);
		holder.progress = (ProgressBar) view.findViewById(R.id.down_loading_progress);
		holder.speed = (TextView) view.findViewById(R.id.down_loading_speed_text);
		holder.status = (TextView) view.findViewById(R.id.down_loading_status_text);
		holder.percent = (TextView) view.findViewById(R.id.down_loading_percent_text);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		int reason = cursor.getInt(cursor.getColumnIndexOrThrow("reason"));
		long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
		long soFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
		String title = cursor.getString(cursor.getColumnIndexOrThrow("eposide_name"));
		// The title falls back from eposide_name to title, then to the missing_title string.
		if (title == null || title.length() == 0) {
			title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		}
		holder.title.setText(title == null || title.length() == 0
				? mContext.getString(R.string.missing_title) : title);
		bindImage(mLoader, holder.image, holder.loading,
				cursor.getString(cursor.getColumnIndexOrThrow("eposide_image_url")));

		// Computed in long arithmetic and truncated: 250 of 1000 bytes gives 25. A total of 0 or
		// less shows 0% and "--" as the total.
		int percent = total > 0 ? (int) (soFar * 100 / total) : 0;
		holder.progress.setProgress(percent);
		holder.percent.setText(percent + "%");
		holder.size.setText(Formatter.formatFileSize(mContext, soFar) + "/"
				+ (total > 0 ? Formatter.formatFileSize(mContext, total) : "--"));
		holder.status.setText(statusText(status, reason));
		// Only running rows sample speed and refresh storage. Any other status drops the sample,
		// so a resumed download starts measuring from scratch.
		if (status == DownloadManager.STATUS_RUNNING) {
			holder.speed.setText(speed(id, soFar));
			refreshAvailableSize();
		} else {
			mSpeeds.remove(id);
			holder.speed.setText("");
		}

		if (DownLoadingFragment.mDownLoadingDeleteMode) {
			boolean selected = cursor.getInt(cursor.getColumnIndexOrThrow("delete_state")) == DownloadManager.DELETE_STATE_SELECTED;
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setImageResource(selected ? R.drawable.delete_checked : R.drawable.delete_unchecked);
			// When the listener's selection for this id differs from the cursor's delete_state,
			// the listener is brought in line with the cursor as each row is bound.
			if (mSelectListener != null && mSelectListener.isDownloadSelected(id) != selected) {
				mSelectListener.onDownloadSelectionChanged(id, selected);
			}
		} else {
			holder.select.setVisibility(View.GONE);
		}
	}

	/**
	 * Any status not listed, including failures, shows the error text. A paused download with
	 * reason 3 shows the queued text instead of the paused text.
	 */
	private String statusText(int status, int reason) {
		switch (status) {
		case DownloadManager.STATUS_PENDING:
			return mContext.getString(R.string.download_waiting);
		case DownloadManager.STATUS_RUNNING:
			return mContext.getString(R.string.download_running);
		case DownloadManager.STATUS_PAUSED:
			return mContext.getString(reason == 3 ? R.string.download_queued : R.string.download_paused);
		case DownloadManager.STATUS_SUCCESSFUL:
			return mContext.getString(R.string.download_success);
		default:
			return mContext.getString(R.string.download_error);
		}
	}

	/** 按两次刷新之间的字节差计算速度，至少间隔一秒 */
	private String speed(long id, long soFar) {
		// The first call for an id only stores a sample and returns "". Calls less than 1000 ms
		// after the sample return the last speed unchanged.
		long now = SystemClock.elapsedRealtime();
		long[] record = mSpeeds.get(id);
		if (record == null) {
			mSpeeds.put(id, new long[] { soFar, now, 0 });
			return "";
		}
		if (now - record[1] >= 1000) {
			// Bytes per second over the elapsed interval. For example, 5,000,000 to 6,500,000
			// bytes over 1500 ms gives 1,000,000 B/s. The result is clamped to zero if the byte
			// count went backwards.
			record[2] = Math.max(0, (soFar - record[0]) * 1000 / (now - record[1]));
			record[0] = soFar;
			record[1] = now;
		}
		return Formatter.formatFileSize(mContext, record[2]) + "/s";
	}

	/** 下载中每秒最多刷新一次存储条，并通知已下载页 */
	private void refreshAvailableSize() {
		long now = SystemClock.elapsedRealtime();
		// The throttle is per adapter, not per row, so many running rows still cause at most one
		// refresh a second.
		if (now - mLastSizeUpdate < 1000) {
			return;
		}
		mLastSizeUpdate = now;
		showAvailableSize(mContext, mSDSize, mSDSizeBack, mScreenWidth);
		if (sAvailaleSizeChange != null) {
			sAvailaleSizeChange.sizeChange();
		}
	}

	/** 存储条：剩余/总空间文字，背景条宽度按已用比例 */
	static void showAvailableSize(Context context, TextView sdSize, TextView sdSizeBack, int screenWidth) {
		String path = ConfigUtils.getString(context, "down_load_save_path");
		// When no save path is configured (null or empty), the external storage directory is
		// measured.
		File dir = path == null || path.equals("") ? Environment.getExternalStorageDirectory() : new File(path);
		float available = Utils.getAvailaleSize(dir);
		float all = Utils.getAllSize(dir);
		sdSize.setText("剩余" + available + "GB/总空间" + all + "GB/");
		// Used share of screenWidth. For example, 1080 px with 64 GB total and 16 GB available
		// gives 1080 * 48 / 64 = 810 px.
		sdSizeBack.setWidth((int) (screenWidth * (all - available) / all));
	}

	/** 加载图片；同一地址已在该 view 上加载过时不再重复加载 */
	static void bindImage(AsyncBitmapLoader loader, ImageView image, final View loading, String url) {
		// Null is turned into "" so the tag comparison works and the loader never receives null.
		if (url == null) {
			url = "";
		}
		// If the view's tag already equals this URL, the image is left as it is, which avoids
		// reloading while progress rows rebind every update.
		if (url.equals(image.getTag())) {
			return;
		}
		// The loading indicator stays visible until a non-null bitmap arrives for this view.
		loading.setVisibility(View.VISIBLE);
		loader.loadBitmap(image, url, new BitmapLoadListener() {
			@Override
			public void imageLoaded(View imageView, GifView gifView, View imageViewFlag, Bitmap bitmap,
					Object[] args) {
				// Results are dropped when the bitmap is null or args[0] no longer matches the
				// view's tag, so a recycled row never shows an image meant for an earlier URL.
				if (bitmap == null || !args[0].equals(imageView.getTag())) {
					return;
				}
				((ImageView) imageView).setImageBitmap(bitmap);
				loading.setVisibility(View.GONE);
			}
		}, R.drawable.post_detail_image_loading);
	}
}
