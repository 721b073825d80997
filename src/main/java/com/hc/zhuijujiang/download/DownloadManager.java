/*
 * Front end for the app's own download table. Callers build a DownLoadRequest to enqueue, a Query
 * to read, and pass row ids to pause, resume, restart, mark deleted or remove. Every write is one
 * ContentResolver call on DownloadProvider.CONTENT_URI with a clause from where(). That clause
 * binds each id as a parameter and, unless all downloads are accessible, adds a package_name
 * filter so rows queued by another package are not touched. The status and delete_state codes
 * defined here also serve as DownloadProvider's column defaults. The provider starts
 * DownloadService after inserts and after updates that requeue rows or mark them deleted.
 */
package com.hc.zhuijujiang.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内的下载管理：把 DownLoadRequest / Query 映射到 DownloadProvider 的表上，
 * 实际下载由 DownloadService 完成。
 */
public class DownloadManager {

	/** 游标中 status 列的取值 */
	public static final int STATUS_PENDING = 1;
	/**
	 * The status codes are distinct powers of two, so Query.setFilterByStatus can combine several
	 * of them as bit flags.
	 */
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	/** reason 列：暂停时为暂停原因，失败时为 HTTP 状态码或下面的错误码 */
	public static final int PAUSED_BY_USER = 4;
	/**
	 * Error codes are 1000 and above, so they never collide with HTTP status codes, which stay
	 * within 100 to 599, in the same reason column.
	 */
	public static final int ERROR_UNKNOWN = 1000;
	public static final int ERROR_INSUFFICIENT_SPACE = 1006;
	public static final int ERROR_DEVICE_NOT_FOUND = 1007;

	/** delete_state 列：2 未选中，3 选中待删除 */
	public static final int DELETE_STATE_NORMAL = 2;
	public static final int DELETE_STATE_SELECTED = 3;

	private final ContentResolver mResolver;
	private final String mPackageName;
	/**
	 * false by default, so every query and write is limited to rows whose package_name equals
	 * mPackageName.
	 */
	private boolean mAccessAllDownloads = false;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	/** true 时可访问所有记录，否则只访问本包名加入的记录 */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mAccessAllDownloads = accessAllDownloads;
	}

	public long enqueue(DownLoadRequest request) {
		Uri uri = mResolver.insert(DownloadProvider.CONTENT_URI, request.toContentValues(mPackageName));
		// The provider returns null when its database insert fails, which becomes -1 here.
		// Otherwise the id is the last path segment, so .../downloads/17 gives 17.
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	public Cursor query(Query query) {
		// Passing null as the package makes runQuery drop its package filter.
		return query.runQuery(mResolver, mAccessAllDownloads ? null : mPackageName);
	}

	public void pauseDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_STATUS, STATUS_PAUSED);
		values.put(DownloadProvider.COLUMN_REASON, PAUSED_BY_USER);
		// Only rows still pending or running are paused; a finished or failed row keeps its
		// status. The reason column records that the user caused the pause.
		update(values, DownloadProvider.COLUMN_STATUS + " IN (" + STATUS_PENDING + "," + STATUS_RUNNING + ")", id);
	}

	public void resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_STATUS, STATUS_PENDING);
		// reason is reset to 0 so the old pause reason does not linger. Because status becomes
		// pending, the provider also starts DownloadService.
		values.put(DownloadProvider.COLUMN_REASON, 0);
		update(values, DownloadProvider.COLUMN_STATUS + " = " + STATUS_PAUSED, id);
	}

	/** 从头重新下载（失败或已完成的记录） */
	public void restartDownload(long... ids) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_STATUS, STATUS_PENDING);
		values.put(DownloadProvider.COLUMN_REASON, 0);
		values.put(DownloadProvider.COLUMN_BYTES_SO_FAR, 0);
		values.put(DownloadProvider.COLUMN_TOTAL_SIZE, -1);
		// Progress goes back to 0 bytes and the total size to -1 (unknown), the same as a fresh
		// row's column defaults. Rows that are currently running are skipped.
		update(values, DownloadProvider.COLUMN_STATUS + " <> " + STATUS_RUNNING, ids);
	}

	/** 标记删除：查询不再返回，DownloadService 随后删除文件和记录 */
	public int markRowDeleted(long... ids) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_DELETED, 1);
		// There is no status condition, so any listed row is flagged, and because deleted is 1 the
		// provider starts DownloadService. Returns how many rows matched the ids and the package
		// filter.
		return update(values, null, ids);
	}

	/** 立即删除记录及其文件 */
	public int remove(long... ids) {
		if (ids == null || ids.length == 0) {
			// Null or empty ids return 0 without calling the provider.
			return 0;
		}
		List<String> args = new ArrayList<String>();
		// Java evaluates arguments left to right, so where() fills args before args.toArray runs.
		// Reordering these two arguments would send an empty argument array.
		return mResolver.delete(DownloadProvider.CONTENT_URI, where(null, args, ids),
				args.toArray(new String[args.size()]));
	}

	/** 把游标中每一行的 delete_state 设为 deleteState（2 取消全选，3 全选） */
	public void changeDownloadState(Cursor cursor, int deleteState) {
		// Returns without writing when the cursor is null or empty. Otherwise the cursor is
		// rewound to its first row, so the caller's position is lost.
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}
		int idColumn = cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_ID);
		long[] ids = new long[cursor.getCount()];
		int i = 0;
		do {
			ids[i++] = cursor.getLong(idColumn);
		} while (cursor.moveToNext() && i < ids.length);
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_DELETE_STATE, deleteState);
		// One update covers every collected id. Rows outside the package filter are skipped
		// without error.
		update(values, null, ids);
	}

	/** 切换游标当前行的 delete_state（2 与 3 互换） */
	public void changeCurrentDownloadState(Cursor cursor) {
		// The cursor must sit on a row; a before-first or after-last position returns without a
		// write.
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return;
		}
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_ID));
		int state = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_DELETE_STATE));
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_DELETE_STATE,
				state == DELETE_STATE_SELECTED ? DELETE_STATE_NORMAL : DELETE_STATE_SELECTED);
		update(values, null, id);
	}

	/**
	 * Shared writer behind the public mutators. It returns 0 without calling the provider when no
	 * ids are given, and otherwise returns the provider's count of changed rows.
	 */
	private int update(ContentValues values, String condition, long... ids) {
		if (ids == null || ids.length == 0) {
			return 0;
		}
		List<String> args = new ArrayList<String>();
		return mResolver.update(DownloadProvider.CONTENT_URI, values, where(condition, args, ids),
				args.toArray(new String[args.size()]));
	}

	/** _id IN (...)，加上条件和包名限制 */
	private String where(String condition, List<String> args, long... ids) {
		// For ids {5, 9}, the condition "status = 4" and no all-access, the result is "_id IN
		// (?,?) AND status = 4 AND package_name = ?" with args ["5", "9", package]. The condition
		// is appended without parentheses, so a condition containing OR must bring its own.
		StringBuilder where = new StringBuilder(DownloadProvider.COLUMN_ID).append(" IN (");
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args.add(String.valueOf(ids[i]));
		}
		where.append(")");
		if (condition != null) {
			where.append(" AND ").append(condition);
		}
		if (!mAccessAllDownloads) {
			where.append(" AND ").append(DownloadProvider.COLUMN_PACKAGE).append(" = ?");
			// The package argument goes last, after all the id arguments, to match the position of
			// its ? at the end of the clause.
			args.add(mPackageName);
		}
		return where.toString();
	}

	/** 一条下载请求 */
	public static class DownLoadRequest {
		/**
		 * Builder for one download row. The setters return this for chaining, and toContentValues
		 * turns the collected fields into the provider's insert values.
		 */
		private final Uri mUri;
		private File mDestination;
		private String mDescription;
		private String mEposideName;
		private String mSoapName;
		private String mEposideImageUrl;
		private String mSoapImageUrl;
		private int mEposideId;
		private int mEposideIndex;
		private int mSoapId;

		public DownLoadRequest(Uri uri) {
			// Null and any scheme other than exactly "http" or "https" are rejected when the
			// request is built, so every queued row has a web URI.
			if (uri == null) {
				throw new NullPointerException("uri");
			}
			String scheme = uri.getScheme();
			if (!"http".equals(scheme) && !"https".equals(scheme)) {
				throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
			}
			mUri = uri;
		}

		/** 保存到公共目录 dirType 下的 subPath 目录 */
		public DownLoadRequest setDestinationInExternalPublicDir(String dirType, String subPath) {
			// subPath names a directory under the public folder for dirType, not a file name. It
			// is stored as the row's destination directory.
			mDestination = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
			return this;
		}

		/** 保存到用户设置的存储路径 rootPath 下的 subPath 目录 */
		public DownLoadRequest setDestinationInExternalPublicDirSD(String rootPath, String subPath) {
			mDestination = new File(rootPath, subPath);
			return this;
		}

		public DownLoadRequest setDescription(String description) {
			mDescription = description;
			return this;
		}

		public DownLoadRequest setEposideName(String eposideName) {
			mEposideName = eposideName;
			return this;
		}

		public DownLoadRequest setSoapName(String soapName) {
			mSoapName = soapName;
			return this;
		}

		public DownLoadRequest setEposideImageUrl(String eposideImageUrl) {
			mEposideImageUrl = eposideImageUrl;
			return this;
		}

		public DownLoadRequest setSoapImageUrl(String soapImageUrl) {
			mSoapImageUrl = soapImageUrl;
			return this;
		}

		public DownLoadRequest setEposideID(int eposideId) {
			mEposideId = eposideId;
			return this;
		}

		public DownLoadRequest setEposideIndex(int eposideIndex) {
			mEposideIndex = eposideIndex;
			return this;
		}

		public DownLoadRequest setSoapID(int soapId) {
			mSoapId = soapId;
			return this;
		}

		ContentValues toContentValues(String packageName) {
			// Without an explicit destination, the public Downloads directory is used.
			File destination = mDestination != null ? mDestination
					: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			ContentValues values = new ContentValues();
			values.put(DownloadProvider.COLUMN_URI, mUri.toString());
			// The episode name fills both title and eposide_name.
			values.put(DownloadProvider.COLUMN_TITLE, mEposideName);
			values.put(DownloadProvider.COLUMN_DESCRIPTION, mDescription);
			values.put(DownloadProvider.COLUMN_DESTINATION, destination.getPath());
			// New rows start pending and unselected, and the provider's insert then starts
			// DownloadService.
			values.put(DownloadProvider.COLUMN_STATUS, STATUS_PENDING);
			values.put(DownloadProvider.COLUMN_DELETE_STATE, DELETE_STATE_NORMAL);
			values.put(DownloadProvider.COLUMN_PACKAGE, packageName);
			values.put(DownloadProvider.COLUMN_SOAP_ID, mSoapId);
			values.put(DownloadProvider.COLUMN_SOAP_NAME, mSoapName);
			values.put(DownloadProvider.COLUMN_SOAP_IMAGE_URL, mSoapImageUrl);
			values.put(DownloadProvider.COLUMN_EPOSIDE_ID, mEposideId);
			values.put(DownloadProvider.COLUMN_EPOSIDE_NAME, mEposideName);
			values.put(DownloadProvider.COLUMN_EPOSIDE_INDEX, mEposideIndex);
			values.put(DownloadProvider.COLUMN_EPOSIDE_IMAGE_URL, mEposideImageUrl);
			return values;
		}
	}

	/** 查询条件，setter 可链式调用 */
	public static class Query {
		/**
		 * Every filter is off by default, so a bare Query returns all non-deleted rows in the
		 * allowed package, ordered by _id ascending.
		 */
		private boolean mOnlyVisible = false;
		private String mUrl;
		private Integer mEposideId;
		/**
		 * Boxed Integers: null means the filter is off, and any value, including 0, turns it on.
		 */
		private Integer mStatusFlags;
		private boolean mNotComplete = false;
		private boolean mFilterBySoapName = false;
		private String mSoapName;
		private Integer mDeleteState;
		private String mOrderColumn = DownloadProvider.COLUMN_ID;
		/**
		 * Only 2 gives descending order; 1 and every other value sort ascending.
		 */
		private int mOrderDirection = 1;
		private String mGroupBy;

		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			mOnlyVisible = value;
			return this;
		}

		public Query setFilterByUrl(String url) {
			mUrl = url;
			return this;
		}

		/** 按集 id（eposide_id）过滤 */
		public Query setFilterByDramaId(int eposideId) {
			mEposideId = eposideId;
			return this;
		}

		/** flags 为状态位的组合（1|2|4|8|16）；200 中只含 8，即已完成 */
		public Query setFilterByStatus(int flags) {
			mStatusFlags = flags;
			return this;
		}

		/** true：只要未下载完成的记录 */
		public Query setIsNotDownLoadComp(boolean value) {
			mNotComplete = value;
			return this;
		}

		public Query setFilterBySoapName(String soapName) {
			// The filter is turned on even for a null name, which then matches rows whose
			// soap_name IS NULL rather than disabling the filter.
			mFilterBySoapName = true;
			mSoapName = soapName;
			return this;
		}

		public Query setFilterByDeleteStatue(int deleteState) {
			mDeleteState = deleteState;
			return this;
		}

		/** direction：1 升序，2 降序 */
		public Query orderBy(String column, int direction) {
			mOrderColumn = column;
			mOrderDirection = direction;
			return this;
		}

		public Query gropBy(String column) {
			// The column name travels to the provider as a URI query parameter and becomes the
			// GROUP BY clause there.
			mGroupBy = column;
			return this;
		}

		Cursor runQuery(ContentResolver resolver, String packageName) {
			List<String> where = new ArrayList<String>();
			List<String> args = new ArrayList<String>();
			where.add(DownloadProvider.COLUMN_DELETED + " = 0");
			if (mOnlyVisible) {
				where.add(DownloadProvider.COLUMN_VISIBLE + " <> 0");
			}
			if (packageName != null) {
				where.add(DownloadProvider.COLUMN_PACKAGE + " = ?");
				args.add(packageName);
			}
			if (mUrl != null) {
				where.add(DownloadProvider.COLUMN_URI + " = ?");
				args.add(mUrl);
			}
			if (mEposideId != null) {
				where.add(DownloadProvider.COLUMN_EPOSIDE_ID + " = ?");
				args.add(String.valueOf(mEposideId));
			}
			if (mStatusFlags != null) {
				List<String> codes = new ArrayList<String>();
				// Only the five known status bits are read. For flags 6 the clause is "status IN
				// (2,4)". When no known bit is set, the literal 0 makes the whole query return no
				// rows.
				for (int status : new int[] { STATUS_PENDING, STATUS_RUNNING, STATUS_PAUSED,
						STATUS_SUCCESSFUL, STATUS_FAILED }) {
					if ((mStatusFlags & status) != 0) {
						codes.add(String.valueOf(status));
					}
				}
				where.add(codes.isEmpty() ? "0" : DownloadProvider.COLUMN_STATUS + " IN ("
						+ TextUtils.join(",", codes) + ")");
			}
			// This combines with the status filter by AND. For example, flags 24 together with
			// this flag leaves only status 16.
			if (mNotComplete) {
				where.add(DownloadProvider.COLUMN_STATUS + " <> " + STATUS_SUCCESSFUL);
			}
			if (mFilterBySoapName) {
				if (mSoapName == null) {
					where.add(DownloadProvider.COLUMN_SOAP_NAME + " IS NULL");
				} else {
					where.add(DownloadProvider.COLUMN_SOAP_NAME + " = ?");
					args.add(mSoapName);
				}
			}
			if (mDeleteState != null) {
				where.add(DownloadProvider.COLUMN_DELETE_STATE + " = ?");
				args.add(String.valueOf(mDeleteState));
			}
			Uri uri = DownloadProvider.CONTENT_URI;
			if (mGroupBy != null) {
				// The grouping goes on the URI because ContentResolver.query has no group-by
				// parameter, and DownloadProvider.query reads it back.
				uri = uri.buildUpon().appendQueryParameter(DownloadProvider.QUERY_GROUP_BY, mGroupBy).build();
			}
			// The order column is concatenated rather than bound, so it must be a real column
			// name.
			return resolver.query(uri, DownloadProvider.COLUMNS, TextUtils.join(" AND ", where),
					args.toArray(new String[args.size()]),
					mOrderColumn + (mOrderDirection == 2 ? " DESC" : " ASC"));
		}
	}
}
