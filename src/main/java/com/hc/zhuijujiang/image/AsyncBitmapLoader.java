/*
 * Looks up a bitmap in the memory LRU cache, then the local file cache, then downloads it over
 * HTTP into the file cache. The result always reaches a BitmapLoadListener on the main thread.
 * Each load tags the view with its URL, and deliver compares that tag, so a view recycled for
 * another URL keeps its progress indicator. Pool threads run fetch, which decodes the file and
 * fills the memory cache. Downloads go to a temporary file that is renamed into place, so readers
 * never see a partial cache file.
 */
package com.hc.zhuijujiang.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.util.Log;

/**
 * 异步图片加载：先查内存缓存，再查本地文件缓存，最后走 HTTP 下载（下载的文件存入本地缓存）。
 * 加载前把图片地址设为 view 的 tag，结果在主线程交给 BitmapLoadListener。
 */
public class AsyncBitmapLoader {

	private static final String TAG = "AsyncBitmapLoader";

	private final Context mContext;
	/**
	 * Has n core and n maximum threads with an unbounded queue, so extra requests wait instead of
	 * being rejected.
	 */
	private final ThreadPoolExecutor mExecutor;
	/**
	 * Results are posted here so listeners run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncBitmapLoader(Context context) {
		this(context, 1);
	}

	/** threadCount: 同时下载的线程数 */
	public AsyncBitmapLoader(Context context, int threadCount) {
		mContext = context.getApplicationContext();
		// Values below 1 are raised, so 0 gives one thread.
		int n = Math.max(1, threadCount);
		mExecutor = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Lets even core threads die after 30 idle seconds, so an idle loader holds no threads.
		mExecutor.allowCoreThreadTimeOut(true);
	}

	/** 加载期间显示默认图片 defaultResId */
	public void loadBitmap(View view, String url, BitmapLoadListener listener, int defaultResId) {
		// Only an ImageView gets the placeholder; other views are just tagged and passed on.
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(defaultResId);
		}
		load(view, null, null, url, listener, null);
	}

	/** 加载期间显示默认图片 defaultBitmap */
	public void loadBitmap(View view, String url, BitmapLoadListener listener, Bitmap defaultBitmap) {
		if (view instanceof ImageView && defaultBitmap != null) {
			((ImageView) view).setImageBitmap(defaultBitmap);
		}
		load(view, null, null, url, listener, null);
	}

	/** loadingView 原样传回给 listener，加载结束时通知 callback */
	public void loadBitmap(View view, GifView gifView, View loadingView, String url,
			BitmapLoadListener listener, LoadProgressCallback callback) {
		load(view, gifView, loadingView, url, listener, callback);
	}

	private void load(final View view, final GifView gifView, final View flagView, final String url,
			final BitmapLoadListener listener, final LoadProgressCallback callback) {
		if (view != null) {
			// The tag is set before any early return, so empty and cached loads also claim the
			// view for this URL.
			view.setTag(url);
		}
		// An empty URL skips both caches; the listener gets a null bitmap and a false success
		// flag.
		if (TextUtils.isEmpty(url)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(view, gifView, flagView, url, null, listener, callback);
				}
			});
			return;
		}
		Bitmap cached = BitmapMemoryCache.getCache().get(url);
		if (cached != null) {
			// A memory hit is delivered synchronously on the calling thread, before load returns.
			deliver(view, gifView, flagView, url, cached, listener, callback);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// fetch returns null for any failure, which becomes a false success flag.
				final Bitmap bitmap = fetch(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(view, gifView, flagView, url, bitmap, listener, callback);
					}
				});
			}
		});
	}

	private void deliver(View view, GifView gifView, View flagView, String url, Bitmap bitmap,
			BitmapLoadListener listener, LoadProgressCallback callback) {
		// 行已被复用给别的地址时不动它的进度提示
		if (callback != null && (view == null || TextUtils.equals(url, (String) view.getTag()))) {
			callback.onFinish();
		}
		if (listener != null) {
			// The arguments are the URL, then a Boolean success flag, in the order
			// BitmapLoadListener documents.
			listener.imageLoaded(view, gifView, flagView, bitmap, url, Boolean.valueOf(bitmap != null));
		}
	}

	/** 后台线程：本地缓存或下载，解码后放入内存缓存；失败返回 null */
	private Bitmap fetch(String url) {
		BitmapLocalCache localCache = BitmapLocalCache.getCache(mContext);
		String key = BitmapLocalCache.keyOf(url);
		// keyOf returns "" for a URL ending in '/', so such URLs are never cached or downloaded.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		File file = localCache.getFileFromLocalCache(key);
		if (file == null) {
			// On a miss, the download target is the cache file named by the key; getDir creates
			// the directory first.
			file = download(url, new File(localCache.getDir(), key));
		}
		if (file == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// 不是图片，不留在缓存里
			file.delete();
			return null;
		}
		// Stored under the full URL, while the file cache keys on the last path segment only.
		BitmapMemoryCache.getCache().put(url, bitmap);
		return bitmap;
	}

	private File download(String url, File target) {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns null and writes nothing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "load " + url + " failed: HTTP " + conn.getResponseCode());
				return null;
			}
			// 先写临时文件再改名，同一地址并发下载时缓存文件总是完整的
			tmp = File.createTempFile("img", ".tmp", target.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// After a successful rename the temporary file no longer exists. If the rename fails,
			// the file is removed in finally and null is returned.
			if (tmp.renameTo(target)) {
				return target;
			}
		} catch (IOException e) {
			Log.e(TAG, "load " + url + " failed: " + e);
		} catch (RuntimeException e) {
			// 非 http 地址等
			Log.e(TAG, "bad url " + url + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (tmp != null) {
				tmp.delete();
			}
		}
		return null;
	}
}
