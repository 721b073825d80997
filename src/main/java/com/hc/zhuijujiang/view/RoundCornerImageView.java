/*
 * Draws the image clipped to a rounded rectangle. The clip path is rebuilt at each size change
 * from cornerRadius, which subclasses override to change the rounding.
 */
package com.hc.zhuijujiang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片。
 */
public class RoundCornerImageView extends ImageView {

	private final Path mClip = new Path();

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 宽 w、高 h 时的圆角半径（像素） */
	protected float cornerRadius(int w, int h) {
		// Five density-independent pixels, whatever the size: at density 2 the radius is 10 px.
		return 5 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float r = cornerRadius(w, h);
		mClip.reset();
		mClip.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring keeps the clip from reaching any drawing done on the same canvas
		// after onDraw.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
