/*
 * Rounds the short sides fully: 80×80 gives radius 40, a circle, and 100×60 gives 30, which makes
 * semicircular ends.
 */
package com.hc.zhuijujiang.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（正方形时为圆，否则两端为半圆）。
 */
public class RoundSimpleImageView extends RoundCornerImageView {

	public RoundSimpleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float cornerRadius(int w, int h) {
		return Math.min(w, h) / 2f;
	}
}
