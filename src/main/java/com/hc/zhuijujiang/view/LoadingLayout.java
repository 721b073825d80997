/*
 * Shows a spinning icon in a frame and hides it again. The constructor inflates the icon into this
 * frame, and setStyle alone switches between the spinning and hidden states.
 */
package com.hc.zhuijujiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.hc.zhuijujiang.R;

/**
 * 图片加载中的小提示（旋转的图标），盖在列表行的图片上。
 */
public class LoadingLayout extends FrameLayout {

	public static final int STYLE_HIDDEN = 0;
	public static final int STYLE_LOADING = 1;

	private final View mProgress;

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
		mProgress = findViewById(R.id.iv_progress);
	}

	/** STYLE_LOADING 显示并旋转，其它值隐藏 */
	public void setStyle(int style) {
		if (style == STYLE_LOADING) {
			setVisibility(View.VISIBLE);
			// A rotation starts only when none is attached, so a repeated STYLE_LOADING call
			// doesn't restart the spin; clearAnimation below empties this slot again.
			if (mProgress.getAnimation() == null) {
				// One full turn per second about the icon's own centre, repeated without end at a
				// constant speed.
				RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(1000);
				rotate.setRepeatCount(Animation.INFINITE);
				rotate.setInterpolator(new LinearInterpolator());
				mProgress.startAnimation(rotate);
			}
		} else {
			mProgress.clearAnimation();
			setVisibility(View.GONE);
		}
	}
}
