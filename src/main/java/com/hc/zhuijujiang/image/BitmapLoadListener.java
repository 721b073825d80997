/*
 * The callback receives the loaded bitmap, or null on failure, together with the views that were
 * given to the loader.
 */
package com.hc.zhuijujiang.image;

import android.graphics.Bitmap;
import android.view.View;

import com.hc.zhuijujiang.gifview.GifView;

/**
 * 图片加载结果回调，在主线程调用。arguments[0] 为图片地址，arguments[1] 为是否加载成功（Boolean）。
 */
public interface BitmapLoadListener {
	void imageLoaded(View imageView, GifView gifView, View imageViewFlag, Bitmap bitmap, Object... arguments);
}
