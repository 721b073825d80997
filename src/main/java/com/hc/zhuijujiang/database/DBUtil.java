/*
 * Single SQLiteOpenHelper over zhuijujiang.db. It creates the app's fixed tables and offers thin
 * wrappers for raw queries, inserts, updates and deletes. Callers reach it only through
 * getInstance, which builds the helper once on the application context. Several tables are read by
 * column position, so the column order in each CREATE statement is part of the contract. The
 * per-user and home-page tables are created on demand rather than in onCreate, and the server
 * version string lives in the new_version table, which holds at most one row.
 */
package com.hc.zhuijujiang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hc.zhuijujiang.util.Log;

/**
 * 本地数据库（单例）：登录账号、个人信息、站内信状态、首页缓存、播放记录、最后观看、新版本号。
 */
public class DBUtil extends SQLiteOpenHelper
{
	private static final String TAG = "DBUtil";
	private static final String DB_NAME = "zhuijujiang.db";
	private static final int DB_VERSION = 1;

	/**
	 * Lazily created shared instance. It is only assigned inside the synchronized getInstance, so
	 * two threads cannot build two helpers.
	 */
	private static DBUtil instance;
	// 仅在 wifi 下下载
	private static volatile boolean onlyWiFiCanDownload = false;

	private boolean scrollFlag = false;

	private DBUtil(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBUtil getInstance(Context context)
	{
		if (instance == null)
		{
			// Uses the application context when one is available, so the long-lived helper does
			// not hold an activity. It falls back to the given context only when
			// getApplicationContext returns null.
			instance = new DBUtil(context.getApplicationContext() == null ? context : context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 登录账号
		db.execSQL("CREATE TABLE IF NOT EXISTS loginType (type TEXT, oauth TEXT, token TEXT, name TEXT,"
				+ " password TEXT, isCurrent INTEGER DEFAULT 0)");
		// 个人信息
		db.execSQL("CREATE TABLE IF NOT EXISTS Personal_information (userId INTEGER, nickname TEXT)");
		// 站内信状态，hasNewMessage 须为第 0 列
		db.execSQL("CREATE TABLE IF NOT EXISTS siteMessageState (hasNewMessage INTEGER)");
		// 首页专题缓存，按位置读取：1 postId、2 postTitle、6 showPicture
		db.execSQL("CREATE TABLE IF NOT EXISTS recommendnew (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " postId INTEGER, postTitle TEXT, forumId INTEGER, forumName TEXT, userId INTEGER,"
				+ " showPicture TEXT, forumImg TEXT, createTime TEXT, forumAccessNum INTEGER, forumTopicNum INTEGER)");
		// 播放记录，第 0-7 列按位置读取；totalTime、playTime 为毫秒
		db.execSQL("CREATE TABLE IF NOT EXISTS play_history (soapName TEXT, soapId INTEGER, episodeIndex INTEGER,"
				+ " episodeId INTEGER, episodeImageUrl TEXT, totalTime INTEGER, playTime INTEGER,"
				+ " isComment INTEGER DEFAULT 0, watchTime TEXT, updateTime INTEGER)");
		// 服务器最新版本号
		db.execSQL("CREATE TABLE IF NOT EXISTS new_version (version TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every CREATE in onCreate uses IF NOT EXISTS, so an upgrade only adds missing tables.
		// Existing tables, their rows and their columns stay as they are.
		onCreate(db);
	}

	/** 原始 SQL 查询，调用方关闭游标 */
	public Cursor SelectTable(String sql, String[] selectionArgs)
	{
		// Uses the writable database even for reads. The caller owns the returned cursor and must
		// close it.
		return getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * Structured query form. A null columns array selects every column, and the caller closes the
	 * returned cursor.
	 */
	public Cursor SelectTable(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy)
	{
		return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/** 插入一行，返回 rowId（失败为 -1） */
	public long InsertTable(String table, ContentValues values)
	{
		// No null-column hack is passed, so an empty ContentValues cannot insert a row.
		return getWritableDatabase().insert(table, null, values);
	}

	/** 更新，返回受影响行数 */
	public int UpdateTable(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	/** 删除，执行成功返回 true */
	public boolean ClearTable(String table, String whereClause, String[] whereArgs)
	{
		try
		{
			// The row count from delete is dropped. true means only that no exception was thrown,
			// which includes the case where no row matched.
			getWritableDatabase().delete(table, whereClause, whereArgs);
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "ClearTable " + table + " failed: " + e);
			return false;
		}
	}

	public boolean TableIsExist(String table)
	{
		Cursor cursor = null;
		try
		{
			cursor = getWritableDatabase().rawQuery(
					"select count(*) from sqlite_master where type = 'table' and name = ?", new String[] { table });
			// sqlite_master holds one row per table, so the count is 0 or 1. The name is bound as
			// an argument rather than concatenated, and any error counts as the table being
			// absent.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		}
		catch (Exception e)
		{
			Log.e(TAG, "TableIsExist " + table + " failed: " + e);
			return false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/** 每个用户的最后观看记录表 watch_last_time_<userId> */
	public void createWatchLastTime(String userId)
	{
		// userId is concatenated into the table name, so it must be a plain identifier fragment.
		// For userId "42" this creates watch_last_time_42, and calling it again is harmless
		// because of IF NOT EXISTS.
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS watch_last_time_" + userId
				+ " (userId INTEGER, soapId INTEGER, episodeId INTEGER, episodeName TEXT)");
	}

	public void CreateHomeHotSoapTable()
	{
		createHomeSoapTable("home_hot_soap_info");
	}

	public void CreateHomeClassicSoapTable()
	{
		createHomeSoapTable("home_classic_soap_info");
	}

	// 按位置读取：0 id 至 6 soapStatus，无 _id 列
	private void createHomeSoapTable(String table)
	{
		// The column order matches HotSoapBean's fields. There is no key column, so nothing here
		// prevents duplicate rows when a list is stored twice.
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER, name TEXT,"
				+ " homepageSrc TEXT, favoritesCount INTEGER, seriesCount INTEGER, onlineResNum INTEGER, soapStatus TEXT)");
	}

	/** 保存的服务器版本号，未保存时为 "1"（表示尚未检查） */
	public String getNewVersion()
	{
		Cursor cursor = null;
		try
		{
			cursor = getWritableDatabase().rawQuery("select version from new_version", null);
			if (cursor.moveToFirst() && cursor.getString(0) != null)
			{
				return cursor.getString(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Also reached when the table is empty, when the stored value is null, or when the query
		// throws. The cursor is already closed by the finally block at this point.
		return "1";
	}

	public void setNewVersion(String version)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Clearing first keeps at most one row, so getNewVersion's moveToFirst always sees the
		// latest value. Passing null leaves the table empty, which makes getNewVersion return "1"
		// again.
		db.delete("new_version", null, null);
		if (version != null)
		{
			ContentValues values = new ContentValues();
			values.put("version", version);
			db.insert("new_version", null, values);
		}
	}

	public boolean isScrollFlag()
	{
		return scrollFlag;
	}

	public static void setOnlyWiFiCanDownload(boolean onlyWiFi)
	{
		// Static, so the setting is shared across the whole process regardless of which instance
		// exists. volatile makes a write from one thread visible to readers on others.
		onlyWiFiCanDownload = onlyWiFi;
	}
}
