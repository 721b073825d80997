/*
 * An ImageView with the two standard constructors and no added behaviour. The image loader passes
 * it through to listeners unchanged.
 */
package com.hc.zhuijujiang.gifview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示 GIF 图的视图；BitmapLoadListener 回调里作为参数类型出现，显示方式同 ImageView。
 */
public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
