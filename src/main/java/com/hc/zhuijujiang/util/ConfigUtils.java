/*
 * Reads and writes app settings in two private SharedPreferences files, a main one and a separate
 * one for an ad switch. Every call finds the file through the application context, and the setters
 * use commit, so they write synchronously and block until done.
 */
package com.hc.zhuijujiang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（SharedPreferences）。
 */
public class ConfigUtils
{
	private static final String PREFERENCES_NAME = "zhuijujiang_config";
	// 广点通广告开关单独保存
	private static final String PREFERENCES_GDT = "zhuijujiang_gdt";

	private static SharedPreferences getPref(Context context, String name)
	{
		// The application context gives the same file whatever Context the caller passes.
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 未保存时返回 "" */
	public static String getString(Context context, String key)
	{
		String value = getPref(context, PREFERENCES_NAME).getString(key, "");
		return value == null ? "" : value;
	}

	public static void setString(Context context, String key, String value)
	{
		getPref(context, PREFERENCES_NAME).edit().putString(key, value).commit();
	}

	/** 未保存时返回 0 */
	public static int getInt(Context context, String key)
	{
		return getPref(context, PREFERENCES_NAME).getInt(key, 0);
	}

	public static void setInt(Context context, String key, int value)
	{
		getPref(context, PREFERENCES_NAME).edit().putInt(key, value).commit();
	}

	/** 未保存时返回 true（如 first_guide：引导页完成前为 true） */
	public static boolean getBoolean(Context context, String key)
	{
		// Because missing keys read as true, a flag stays true until setBoolean writes false.
		return getPref(context, PREFERENCES_NAME).getBoolean(key, true);
	}

	public static void setBoolean(Context context, String key, boolean value)
	{
		getPref(context, PREFERENCES_NAME).edit().putBoolean(key, value).commit();
	}

	/** 审核开关：与 setBoolean 同一存储，服务器未答复前为 false */
	public static boolean getExamineBoolean(Context context, String key)
	{
		// Same file and keys as getBoolean but with a false default, so one unwritten key reads
		// differently through the two getters.
		return getPref(context, PREFERENCES_NAME).getBoolean(key, false);
	}

	/** 广点通广告开关，0 表示不用广点通 */
	public static int getGDTInt(Context context, String key)
	{
		return getPref(context, PREFERENCES_GDT).getInt(key, 0);
	}

	public static void setGDTInt(Context context, String key, int value)
	{
		getPref(context, PREFERENCES_GDT).edit().putInt(key, value).commit();
	}
}
