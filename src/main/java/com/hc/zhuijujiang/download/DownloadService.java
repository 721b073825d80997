/*
 * Runs a single background worker that downloads rows from DownloadProvider and writes every
 * change back through the ContentResolver. onStartCommand only raises a flag, and it starts a
 * worker when none exists. processQueue keeps making passes until a pass begins with no new
 * request, and within each pass it always takes the lowest pending id next. Each status write is
 * conditional on the row's current status. As a result, a row paused or deleted elsewhere during a
 * download is never overwritten with running, successful or failed.
 */
package com.hc.zhuijujiang.download;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.hc.zhuijujiang.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载服务：在后台线程里按 _id 顺序逐个下载排队（status 1）的记录，
 * 通过 DownloadProvider 写进度和状态；清理标记删除的记录。队列空时自行停止。
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	/**
	 * Size of each read from the network and each write to the file.
	 */
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 20000;
	/** 写进度的最小间隔（毫秒） */
	private static final long PROGRESS_INTERVAL = 500;

	private ContentResolver mResolver;
	/**
	 * Non-null while a worker thread exists. It is set and cleared only inside synchronized
	 * (this), so at most one worker runs.
	 */
	private Thread mWorker;
	/**
	 * Set by every start request and cleared by the worker at the start of each pass. A request
	 * that arrives during a pass forces one more pass instead of letting the service stop.
	 */
	private boolean mKicked;
	/**
	 * The most recent startId. stopSelfResult(mLastStartId) stops the service only if no later
	 * start request has been delivered.
	 */
	private int mLastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mResolver = getContentResolver();
		// 上次进程结束时正在下载的记录重新排队
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
		// Rows still marked running lost their worker with the previous process. Putting them back
		// to pending lets the queue resume them from bytes_so_far.
		mResolver.update(DownloadProvider.CONTENT_URI, values, DownloadProvider.COLUMN_STATUS + " = ?",
				new String[] { String.valueOf(DownloadManager.STATUS_RUNNING) });
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			mLastStartId = startId;
			mKicked = true;
			if (mWorker == null) {
				mWorker = new Thread(new Runnable() {
					@Override
					public void run() {
						processQueue();
					}
				}, TAG);
				mWorker.start();
			}
		}
		// Not sticky, so a killed process is not restarted until the next start request. onCreate
		// then requeues the interrupted rows.
		return START_NOT_STICKY;
	}

	private void processQueue() {
		while (true) {
			synchronized (this) {
				// The worker exits and clears mWorker under the same lock that onStartCommand
				// uses. A start request therefore either sets mKicked for a live worker or finds
				// mWorker null and starts a new one.
				if (!mKicked) {
					mWorker = null;
					stopSelfResult(mLastStartId);
					return;
				}
				mKicked = false;
			}
			purgeDeleted();
			long id;
			// The next id is queried again after every download, so rows added or resumed
			// meanwhile are picked up. A result of -1 ends the pass.
			while ((id = nextPendingId()) >= 0) {
				download(id);
				// Removes rows whose deletion was requested while the last download ran.
				purgeDeleted();
			}
		}
	}

	/** 删除标记为 deleted 的记录（provider 同时删除文件） */
	private void purgeDeleted() {
		mResolver.delete(DownloadProvider.CONTENT_URI, DownloadProvider.COLUMN_DELETED + " = ?",
				new String[] { "1" });
	}

	private long nextPendingId() {
		// Only the lowest pending, not-deleted id is read. The cursor is closed even if reading it
		// throws.
		Cursor cursor = mResolver.query(DownloadProvider.CONTENT_URI,
				new String[] { DownloadProvider.COLUMN_ID },
				DownloadProvider.COLUMN_STATUS + " = ? AND " + DownloadProvider.COLUMN_DELETED + " = 0",
				new String[] { String.valueOf(DownloadManager.STATUS_PENDING) },
				DownloadProvider.COLUMN_ID + " ASC");
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private void download(long id) {
		Uri rowUri = ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, id);
		String url;
		String destination;
		String data;
		long bytesSoFar;
		Cursor cursor = mResolver.query(rowUri, new String[] { DownloadProvider.COLUMN_URI,
				DownloadProvider.COLUMN_DESTINATION, DownloadProvider.COLUMN_DATA,
				DownloadProvider.COLUMN_BYTES_SO_FAR }, null, null, null);
		try {
			// The row disappeared after nextPendingId found it, so there is nothing to download.
			if (!cursor.moveToFirst()) {
				return;
			}
			url = cursor.getString(0);
			destination = cursor.getString(1);
			data = cursor.getString(2);
			bytesSoFar = cursor.getLong(3);
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
		values.put(DownloadProvider.COLUMN_REASON, 0);
		// The row is claimed only if it is still pending. An update count of 0 means it was paused
		// or deleted in the meantime, so it is skipped.
		if (mResolver.update(rowUri, values, DownloadProvider.COLUMN_STATUS + " = ?",
				new String[] { String.valueOf(DownloadManager.STATUS_PENDING) }) == 0) {
			return;
		}
		Log.d(TAG, "download " + id + " " + url);

		File file = data == null ? null : new File(data);
		// 暂停后继续：从已有文件的末尾续传；重新下载时 bytes_so_far 为 0，覆盖原文件
		long have = file != null && bytesSoFar > 0 && file.exists() ? file.length() : 0;
		// For a paused row with bytes_so_far 3000 and a 3000-byte file, have is 3000 and the
		// request asks for "bytes=3000-". A row reset to bytes_so_far 0 gets have 0, and its file
		// is truncated.
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// destination is treated as a directory. If it cannot be created, the row fails with
			// ERROR_DEVICE_NOT_FOUND.
			File dir = new File(destination);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				fail(rowUri, DownloadManager.ERROR_DEVICE_NOT_FOUND);
				return;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			// An HTTP 416 after asking from the current end is taken to mean the file already
			// holds everything, so the row succeeds at its present length.
			if (code == 416 && have > 0) {
				// 文件已经完整
				succeed(rowUri, file, have);
				return;
			}
			// A 200 means the Range header was ignored and the whole body follows, so counting
			// restarts at 0 and the file is overwritten.
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				fail(rowUri, code);
				return;
			}
			long length = conn.getContentLengthLong();
			// Example: a 206 answer to bytes=3000- with Content-Length 7000 gives total 3000 +
			// 7000 = 10000. An unknown length stores -1.
			long total = length < 0 ? -1 : have + length;
			// Only the bytes still to come are checked against the free space in the directory.
			if (length > 0 && dir.getUsableSpace() < length) {
				fail(rowUri, DownloadManager.ERROR_INSUFFICIENT_SPACE);
				return;
			}
			// A row with no _data yet gets a fresh, non-colliding name taken from the URL.
			if (file == null) {
				file = newFile(dir, url);
			}
			String mimeType = conn.getContentType();
			// Strips parameters, so "text/html; charset=utf-8" becomes "text/html".
			if (mimeType != null && mimeType.indexOf(';') >= 0) {
				mimeType = mimeType.substring(0, mimeType.indexOf(';')).trim();
			}
			// A missing or generic type falls back to a guess from the file's extension.
			if (mimeType == null || mimeType.equals("application/octet-stream")) {
				String guess = URLConnection.guessContentTypeFromName(file.getName());
				mimeType = guess != null ? guess : "application/octet-stream";
			}
			values = new ContentValues();
			values.put(DownloadProvider.COLUMN_DATA, file.getPath());
			values.put(DownloadProvider.COLUMN_LOCAL_URI, Uri.fromFile(file).toString());
			values.put(DownloadProvider.COLUMN_MEDIA_TYPE, mimeType);
			values.put(DownloadProvider.COLUMN_TOTAL_SIZE, total);
			values.put(DownloadProvider.COLUMN_BYTES_SO_FAR, have);
			// Written before any body bytes, so the row shows the path, type and total while the
			// download runs.
			mResolver.update(rowUri, values, null, null);

			in = conn.getInputStream();
			// Appends only when resuming (have > 0); otherwise the file is truncated.
			out = new FileOutputStream(file, have > 0);
			byte[] buffer = new byte[BUFFER_SIZE];
			long lastUpdate = System.currentTimeMillis();
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				have += n;
				long now = System.currentTimeMillis();
				// Progress is written at most once per PROGRESS_INTERVAL. That write is also the
				// only check for pause or delete, so a stop is noticed within about half a second
				// of reading.
				if (now - lastUpdate >= PROGRESS_INTERVAL) {
					lastUpdate = now;
					// The stream is closed before stopped runs, because stopped may delete the
					// file.
					if (!writeProgress(rowUri, have)) {
						out.close();
						out = null;
						stopped(rowUri, file, have);
						return;
					}
				}
			}
			out.close();
			out = null;
			succeed(rowUri, file, have);
		} catch (Exception e) {
			// Any exception, including a malformed URL or an I/O error, ends here. fail changes
			// the row only if it is still running.
			Log.e(TAG, "download " + id + " failed: " + e);
			fail(rowUri, DownloadManager.ERROR_UNKNOWN);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 写进度；记录已被暂停、删除时返回 false */
	private boolean writeProgress(Uri rowUri, long bytes) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_BYTES_SO_FAR, bytes);
		// The update is conditional on the row being running and not deleted. Its count tells the
		// copy loop whether to continue.
		return mResolver.update(rowUri, values, DownloadProvider.COLUMN_STATUS + " = ? AND "
				+ DownloadProvider.COLUMN_DELETED + " = 0",
				new String[] { String.valueOf(DownloadManager.STATUS_RUNNING) }) > 0;
	}

	private void succeed(Uri rowUri, File file, long bytes) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
		values.put(DownloadProvider.COLUMN_REASON, 0);
		values.put(DownloadProvider.COLUMN_BYTES_SO_FAR, bytes);
		values.put(DownloadProvider.COLUMN_TOTAL_SIZE, bytes);
		// If the row was paused or deleted meanwhile, success is not recorded. stopped then keeps
		// the byte count or removes the orphaned file.
		if (mResolver.update(rowUri, values, DownloadProvider.COLUMN_STATUS + " = ? AND "
				+ DownloadProvider.COLUMN_DELETED + " = 0",
				new String[] { String.valueOf(DownloadManager.STATUS_RUNNING) }) == 0) {
			stopped(rowUri, file, bytes);
		}
	}

	private void fail(Uri rowUri, int reason) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
		values.put(DownloadProvider.COLUMN_REASON, reason);
		// Only a running row is marked failed, so a paused or deleted row keeps its state.
		mResolver.update(rowUri, values, DownloadProvider.COLUMN_STATUS + " = ?",
				new String[] { String.valueOf(DownloadManager.STATUS_RUNNING) });
	}

	/** 下载被暂停或记录被删除：暂停时记下已下载字节数，记录已不存在时删除文件 */
	private void stopped(Uri rowUri, File file, long bytes) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_BYTES_SO_FAR, bytes);
		// The update is unconditional, so 0 rows means the row is already gone and the partial
		// file is removed.
		if (mResolver.update(rowUri, values, null, null) == 0) {
			file.delete();
		}
	}

	/** 在目录下按地址的最后一段取一个不重名的文件 */
	private File newFile(File dir, String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// Path separators, characters reserved in file names and whitespace all become '_'.
		name = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
		// For example, ".jpg" becomes "download.jpg" and an empty name becomes "download".
		if (name.length() == 0 || name.startsWith(".")) {
			name = "download" + name;
		}
		int dot = name.lastIndexOf('.');
		// Splits at the last dot, so "a.b.jpg" gives base "a.b" and ext ".jpg". A name without a
		// dot has an empty ext.
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File file = new File(dir, name);
		// Tries pic.jpg, then pic-1.jpg, pic-2.jpg and so on, until a name is free.
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, base + "-" + i + ext);
		}
		return file;
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				// Used only in finally blocks, where a close failure has nothing left to undo.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
