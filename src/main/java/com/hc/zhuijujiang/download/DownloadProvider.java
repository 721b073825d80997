/*
 * Content provider that owns downloads.db, which has a single downloads table, and serves two URI
 * forms: the whole collection and one row addressed by its numeric id. query, update and delete
 * share where() and whereArgs(); for the single-row form these put "_id = ?" in front of the
 * caller's selection and the id in front of its arguments. Every successful write notifies
 * CONTENT_URI, and query cursors register on that same URI, so open cursors learn about changes.
 * Inserts, and updates that set status to pending or deleted to 1, start DownloadService. delete
 * removes each row's local file before removing the rows.
 */
package com.hc.zhuijujiang.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

/**
 * 下载记录的ContentProvider：一张表，DownloadManager 和 DownloadService 都通过它读写，
 * 每次写入后通知 CONTENT_URI 上的观察者。
 */
public class DownloadProvider extends ContentProvider {

	public static final String AUTHORITY = "com.hc.zhuijujiang.downloads";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");
	/** 分组查询参数，值为列名（Query.gropBy） */
	static final String QUERY_GROUP_BY = "group_by";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	/** 保存文件的目录 */
	public static final String COLUMN_DESTINATION = "destination";
	/** 本地文件路径 */
	public static final String COLUMN_DATA = "_data";
	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_TOTAL_SIZE = "total_size";
	public static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";
	public static final String COLUMN_LAST_MODIFIED = "last_modified_timestamp";
	public static final String COLUMN_VISIBLE = "is_visible_in_downloads_ui";
	/** 1 = 已标记删除，查询不再返回，由 DownloadService 删除文件和记录 */
	public static final String COLUMN_DELETED = "deleted";
	/** 删除选择状态：2 未选中，3 选中 */
	public static final String COLUMN_DELETE_STATE = "delete_state";
	public static final String COLUMN_PACKAGE = "package_name";
	public static final String COLUMN_SOAP_ID = "soap_id";
	public static final String COLUMN_SOAP_NAME = "soap_name";
	public static final String COLUMN_SOAP_IMAGE_URL = "soap_image_url";
	public static final String COLUMN_EPOSIDE_ID = "eposide_id";
	public static final String COLUMN_EPOSIDE_NAME = "eposide_name";
	public static final String COLUMN_EPOSIDE_INDEX = "eposide_index";
	public static final String COLUMN_EPOSIDE_IMAGE_URL = "eposide_image_url";

	/** DownloadManager.query 返回的列，分组与不分组顺序相同 */
	static final String[] COLUMNS = { COLUMN_ID, COLUMN_URI, COLUMN_TITLE, COLUMN_DESCRIPTION,
			COLUMN_DESTINATION, COLUMN_DATA, COLUMN_LOCAL_URI, COLUMN_MEDIA_TYPE, COLUMN_STATUS,
			COLUMN_REASON, COLUMN_TOTAL_SIZE, COLUMN_BYTES_SO_FAR, COLUMN_LAST_MODIFIED,
			COLUMN_VISIBLE, COLUMN_DELETED, COLUMN_DELETE_STATE, COLUMN_PACKAGE, COLUMN_SOAP_ID,
			COLUMN_SOAP_NAME, COLUMN_SOAP_IMAGE_URL, COLUMN_EPOSIDE_ID, COLUMN_EPOSIDE_NAME,
			COLUMN_EPOSIDE_INDEX, COLUMN_EPOSIDE_IMAGE_URL };

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "downloads";

	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;
	/**
	 * downloads/# matches only a numeric segment, so whereArgs can rely on the last path segment
	 * being the id.
	 */
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, "downloads", DOWNLOADS);
		sMatcher.addURI(AUTHORITY, "downloads/#", DOWNLOAD_ID);
	}

	/**
	 * Created in onCreate, which runs before any other provider method. The database itself opens
	 * on the first getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The defaults describe a new request: status pending, reason 0, total size -1 for
			// unknown, 0 bytes, visible, not deleted, and delete_state 2.
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_URI + " TEXT, "
					+ COLUMN_TITLE + " TEXT, "
					+ COLUMN_DESCRIPTION + " TEXT, "
					+ COLUMN_DESTINATION + " TEXT, "
					+ COLUMN_DATA + " TEXT, "
					+ COLUMN_LOCAL_URI + " TEXT, "
					+ COLUMN_MEDIA_TYPE + " TEXT, "
					+ COLUMN_STATUS + " INTEGER NOT NULL DEFAULT " + DownloadManager.STATUS_PENDING + ", "
					+ COLUMN_REASON + " INTEGER NOT NULL DEFAULT 0, "
					+ COLUMN_TOTAL_SIZE + " INTEGER NOT NULL DEFAULT -1, "
					+ COLUMN_BYTES_SO_FAR + " INTEGER NOT NULL DEFAULT 0, "
					+ COLUMN_LAST_MODIFIED + " INTEGER, "
					+ COLUMN_VISIBLE + " INTEGER NOT NULL DEFAULT 1, "
					+ COLUMN_DELETED + " INTEGER NOT NULL DEFAULT 0, "
					+ COLUMN_DELETE_STATE + " INTEGER NOT NULL DEFAULT " + DownloadManager.DELETE_STATE_NORMAL + ", "
					+ COLUMN_PACKAGE + " TEXT, "
					+ COLUMN_SOAP_ID + " INTEGER, "
					+ COLUMN_SOAP_NAME + " TEXT, "
					+ COLUMN_SOAP_IMAGE_URL + " TEXT, "
					+ COLUMN_EPOSIDE_ID + " INTEGER, "
					+ COLUMN_EPOSIDE_NAME + " TEXT, "
					+ COLUMN_EPOSIDE_INDEX + " INTEGER, "
					+ COLUMN_EPOSIDE_IMAGE_URL + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrades drop the table, so every existing download row is lost when DB_VERSION
			// rises.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
		case DOWNLOADS:
			return "vnd.android.cursor.dir/vnd.hc.download";
		case DOWNLOAD_ID:
			return "vnd.android.cursor.item/vnd.hc.download";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] args = whereArgs(uri, selectionArgs);
		String where = where(uri, selection);
		// A null projection means all COLUMNS.
		String[] columns = projection == null ? COLUMNS : projection;
		String groupBy = uri.getQueryParameter(QUERY_GROUP_BY);
		if (groupBy != null) {
			// 每组取 _id 最大的一行作为代表，保证多次查询代表行不变
			columns = columns.clone();
			for (int i = 0; i < columns.length; i++) {
				if (COLUMN_ID.equals(columns[i])) {
					// When MAX is the only aggregate, SQLite fills the other columns from the row
					// that holds the maximum. A group with ids 3, 7 and 12 therefore yields row 12
					// in full.
					columns[i] = "MAX(" + COLUMN_ID + ") AS " + COLUMN_ID;
				}
			}
		}
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, columns, where, args,
				groupBy, null, sortOrder);
		// Registering on CONTENT_URI rather than on the request URI means a change to any row
		// notifies this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the collection URI accepts inserts; a single-row URI throws.
		if (sMatcher.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Copies the caller's values so that adding last_modified does not change them.
		ContentValues row = new ContentValues(values);
		row.put(COLUMN_LAST_MODIFIED, System.currentTimeMillis());
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, row);
		// A negative id means SQLite rejected the row. Returning null makes
		// DownloadManager.enqueue report -1 and skips both the notification and the service start.
		if (id < 0) {
			return null;
		}
		notifyChange();
		startDownloadService();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = new ContentValues(values);
		// Every update, even one that only toggles delete_state, refreshes last_modified.
		row.put(COLUMN_LAST_MODIFIED, System.currentTimeMillis());
		int count = mOpenHelper.getWritableDatabase().update(TABLE, row, where(uri, selection),
				whereArgs(uri, selectionArgs));
		// When nothing matched, there is no notification and no service start.
		if (count > 0) {
			notifyChange();
			// 重新排队或标记删除的记录交给下载服务处理
			Integer status = values.getAsInteger(COLUMN_STATUS);
			Integer deleted = values.getAsInteger(COLUMN_DELETED);
			if ((status != null && status == DownloadManager.STATUS_PENDING)
					|| (deleted != null && deleted == 1)) {
				startDownloadService();
			}
		}
		return count;
	}

	/** 删除记录，同时删除其本地文件 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String where = where(uri, selection);
		String[] args = whereArgs(uri, selectionArgs);
		// The _data paths are read with the same where and args before the rows go, because they
		// are gone once the rows are deleted. A failed File.delete is ignored and does not stop
		// the row delete.
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_DATA }, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					new File(path).delete();
				}
			}
		} finally {
			cursor.close();
		}
		int count = db.delete(TABLE, where, args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	private String where(Uri uri, String selection) {
		switch (sMatcher.match(uri)) {
		case DOWNLOADS:
			return selection;
		case DOWNLOAD_ID:
			// For .../downloads/17 with selection "status = 8" this gives "_id = ? AND (status =
			// 8)". The parentheses keep an OR in the caller's selection from bypassing the id
			// check.
			return selection == null || selection.length() == 0 ? COLUMN_ID + " = ?"
					: COLUMN_ID + " = ? AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (sMatcher.match(uri) != DOWNLOAD_ID) {
			return selectionArgs;
		}
		// Matches where(): the id from the last path segment becomes args[0] for the leading ?,
		// followed by the caller's arguments. .../downloads/17 with ["8"] gives ["17", "8"].
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}

	private void startDownloadService() {
		// Calling startService on a service that is already running delivers another start command
		// instead of creating a second instance.
		getContext().startService(new Intent(getContext(), DownloadService.class));
	}
}
