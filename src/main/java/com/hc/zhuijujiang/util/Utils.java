/*
 * Reports storage space on a directory's volume in gigabytes and sends a drama-entry event to
 * MobclickAgent.
 */
package com.hc.zhuijujiang.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 存储空间与统计工具。
 */
public class Utils
{
	private static final float GB = 1024f * 1024f * 1024f;

	/** 目录所在存储的剩余空间，单位 GB（两位小数） */
	public static float getAvailaleSize(File dir)
	{
		return round2(dir.getUsableSpace() / GB);
	}

	/** 目录所在存储的总空间，单位 GB（两位小数） */
	public static float getAllSize(File dir)
	{
		return round2(dir.getTotalSpace() / GB);
	}

	private static float round2(float value)
	{
		// Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then 3.14.
		return Math.round(value * 100f) / 100f;
	}

	/** 友盟统计：进入剧集详情 */
	public static void uMengDramaEnterCount(Context context, String dramaName)
	{
		Map<String, String> map = new HashMap<String, String>();
		// A null name is sent as an empty string, and the event value is always 1.
		map.put("drama_name", dramaName == null ? "" : dramaName);
		MobclickAgent.onEventValue(context, "DramaEnter", map, 1);
	}
}
