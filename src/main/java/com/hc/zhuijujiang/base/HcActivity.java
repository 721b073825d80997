/*
 * Touch listener that turns a mostly horizontal rightward fling into finishing the Activity with
 * the close animation. The GestureDetector is created lazily on the first touch and reused after
 * that.
 */
package com.hc.zhuijujiang.base;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.hc.zhuijujiang.assistant.PositionAdaptive;

/**
 * 页面基类：在登记了触摸监听的视图上向右滑动返回
 */
public class HcActivity extends Activity implements View.OnTouchListener {

	private GestureDetector mGestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true on down is needed for the detector to keep tracking the
					// gesture and report the fling.
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Either event can be null for some flings, and then nothing happens.
					if (e1 == null || e2 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					float dy = e2.getY() - e1.getY();
					// 水平向右滑动超过 100px 时返回
					if (dx > 100 && Math.abs(dx) > Math.abs(dy) * 2) {
						finish();
						PositionAdaptive.overridePendingTransition(HcActivity.this, false);
						return true;
					}
					return false;
				}
			});
		}
		return mGestureDetector.onTouchEvent(event);
	}
}
