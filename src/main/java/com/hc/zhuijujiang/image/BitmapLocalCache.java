/*
 * A process-wide singleton that maps an image URL's last path segment to a file in the "images"
 * folder of the app cache directory. It only finds, prepares and clears files; AsyncBitmapLoader
 * writes them.
 */
package com.hc.zhuijujiang.image;

import java.io.File;

import android.content.Context;
import android.text.TextUtils;

import com.hc.zhuijujiang.util.Md5Util;

/**
 * 图片文件缓存。文件名为图片地址最后一段（含扩展名）的 MD5，如 ".../img/pic.jpg" 存为 MD5("pic.jpg")。
 */
public class BitmapLocalCache {

	private static BitmapLocalCache sCache;

	private final File mDir;

	private BitmapLocalCache(Context context) {
		mDir = new File(context.getApplicationContext().getCacheDir(), "images");
	}

	public static synchronized BitmapLocalCache getCache(Context context) {
		if (sCache == null) {
			sCache = new BitmapLocalCache(context);
		}
		return sCache;
	}

	static String keyOf(String url) {
		// A URL ending in '/' yields "", which callers treat as uncacheable. A URL with no '/'
		// uses the whole string, since lastIndexOf returns -1.
		String name = url.substring(url.lastIndexOf("/") + 1);
		return TextUtils.isEmpty(name) ? "" : Md5Util.strToMd5(name);
	}

	/** 缓存目录，不存在时创建。 */
	File getDir() {
		// The mkdirs result is ignored; it is false when the directory already exists.
		mDir.mkdirs();
		return mDir;
	}

	/** 返回 key 对应的缓存文件，没有时返回 null。 */
	public File getFileFromLocalCache(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		File file = new File(mDir, key);
		return file.exists() ? file : null;
	}

	public void clearCache() {
		// listFiles returns null when the directory does not exist yet.
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
