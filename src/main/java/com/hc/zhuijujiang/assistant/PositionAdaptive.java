/*
 * Applies the app's enter and exit animations to the next Activity transition, choosing the open
 * or the close pair.
 */
package com.hc.zhuijujiang.assistant;

import android.app.Activity;
import android.content.Context;

import com.hc.zhuijujiang.R;

/**
 * 页面切换动画。
 */
public class PositionAdaptive
{
	/** forward 为 true：打开页面（右进左出）；false：关闭页面（左进右出） */
	public static void overridePendingTransition(Context context, boolean forward)
	{
		// Contexts that are not an Activity, such as the application context, are ignored with no
		// effect.
		if (!(context instanceof Activity))
		{
			return;
		}
		if (forward)
		{
			((Activity) context).overridePendingTransition(R.anim.in_from_right1, R.anim.out_to_left1);
		}
		else
		{
			((Activity) context).overridePendingTransition(R.anim.in_from_left2, R.anim.out_to_right2);
		}
	}
}
