/*
 * Reports the screen width in pixels from display metrics.
 */
package com.hc.zhuijujiang.assistant;

import android.content.Context;

/**
 * 屏幕尺寸。
 */
public class ScreenCalculator
{
	private Context mContext;

	public ScreenCalculator(Context context)
	{
		// Keeps the application context where one exists, so a passed-in Activity is not retained.
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	/** 屏幕宽度（px） */
	public int getScreenWidth()
	{
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}
}
