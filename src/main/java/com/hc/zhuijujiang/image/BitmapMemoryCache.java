/*
 * A process-wide LRU cache of decoded bitmaps keyed by image URL, shared by every
 * AsyncBitmapLoader.
 */
package com.hc.zhuijujiang.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（按图片地址），占用上限为最大堆的 1/8。
 */
public class BitmapMemoryCache {

	private static BitmapMemoryCache sCache;

	/**
	 * The budget is in bytes: a 64 MB maximum heap gives 8 MB.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in bytes, the same unit as the budget.
			return value.getByteCount();
		}
	};

	public static synchronized BitmapMemoryCache getCache() {
		if (sCache == null) {
			sCache = new BitmapMemoryCache();
		}
		return sCache;
	}

	Bitmap get(String url) {
		return mCache.get(url);
	}

	void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void clearCache() {
		mCache.evictAll();
	}
}
