/*
 * Builds a list of candidate download roots from three sources: the primary external storage,
 * every app-specific external dir trimmed to its volume root, and the internal files dir. Only
 * roots that exist, are not duplicates and for which SystemController reports a non-empty total
 * size are kept. pathList and sizeList are parallel lists, filled once in onCreate and read by
 * PathAdapter at the same index. Tapping a row stores its path under down_load_save_path through
 * ConfigUtils and redraws the list. Each row's check state is recomputed from that stored value,
 * so the row whose path equals it shows checked.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载保存路径设置：列出可用的存储根目录及其容量，选中的一个存入 down_load_save_path。
 */
public class DownLoadSavePathSettingActivity extends Activity {
	private static final String TAG = "DownLoadSavePathSettingActivity";
	private Context mContext;
	/**
	 * Parallel to sizeList: addRoot adds an entry to both or to neither, so index i of each
	 * describes the same root.
	 */
	private List<String> pathList = new ArrayList<String>();
	private List<String> sizeList = new ArrayList<String>();
	private PathAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_save_path_setting_activity_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		mContext = DownLoadSavePathSettingActivity.this;

		ImageButton returnBtn = (ImageButton) findViewById(R.id.feedback_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PositionAdaptive.overridePendingTransition(mContext, false);
			}
		});

		// The primary external storage first, then every other volume's root (the part of its
		// app-specific dir before /Android/data), then the app's internal storage.
		addRoot(Environment.getExternalStorageDirectory());
		// getExternalFilesDirs can hold null entries for volumes that are not currently available,
		// hence the per-entry check.
		File[] externalDirs = getExternalFilesDirs(null);
		if (externalDirs != null) {
			for (File dir : externalDirs) {
				if (dir != null) {
					String path = dir.getAbsolutePath();
					// Example: /storage/ABCD-1234/Android/data/<pkg>/files finds the marker at the
					// slash before Android, giving the root /storage/ABCD-1234. Requiring end > 0
					// also rejects a path that begins with the marker; such a path is kept whole.
					int end = path.indexOf("/Android/data/");
					addRoot(end > 0 ? new File(path.substring(0, end)) : dir);
				}
			}
		}
		// Added last so it lists after all external roots; the contains check in addRoot stops it
		// from repeating a path already listed.
		addRoot(getFilesDir());

		ListView listView = (ListView) findViewById(R.id.path_listview);
		mAdapter = new PathAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "save path = " + pathList.get(position));
				ConfigUtils.setString(mContext, "down_load_save_path", pathList.get(position));
				// Redraws so every visible row re-reads the stored path and the check moves to the
				// tapped row.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Only a root that exists and whose size can be read is offered, since the download screen
	 * rejects any other.
	 */
	private void addRoot(File root) {
		if (root == null || !root.exists()) {
			return;
		}
		String path = root.getAbsolutePath();
		// Roots are compared by absolute path string, so the primary volume reached both through
		// getExternalStorageDirectory and through its trimmed files dir is listed once when both
		// give the same string.
		if (pathList.contains(path)) {
			return;
		}
		// A new SystemController is created per root. Only a non-empty size string lets the root
		// in, and both lists then grow together.
		String size = new SystemController().getSDTotalSize(mContext, path);
		if (size.length() > 0) {
			pathList.add(path);
			sizeList.add(size);
		}
	}

	class PathAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public Object getItem(int position) {
			return pathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, and every field is set again below, so a reused view never
			// keeps another root's text, size or check.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.down_load_save_path_setting_activity_listview_item_layout, null);
			}
			((TextView) convertView.findViewById(R.id.path_text)).setText(pathList.get(position));
			((TextView) convertView.findViewById(R.id.size_text)).setText(sizeList.get(position));
			((CompoundButton) convertView.findViewById(R.id.item_bt)).setChecked(pathList.get(position).equals(
					ConfigUtils.getString(mContext, "down_load_save_path")));
			// The divider is hidden on the first row only, so lines appear between rows and not
			// above the list.
			convertView.findViewById(R.id.line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit transition as the return button; returning true stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
