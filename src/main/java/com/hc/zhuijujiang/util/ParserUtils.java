/*
 * Stores and reads strings in their own private SharedPreferences file, kept apart from
 * ConfigUtils; reads return "" when a key is absent, and writes use commit, so they are
 * synchronous.
 */
package com.hc.zhuijujiang.util;

import android.content.Context;

/**
 * 视频解析脚本的本地保存（键 sync_parser_sd）。
 */
public class ParserUtils
{
	private static final String PREFERENCES_NAME = "zhuijujiang_parser";

	/** 未保存时返回 "" */
	public static String getString(Context context, String key)
	{
		String value = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
		return value == null ? "" : value;
	}

	public static void setString(Context context, String key, String value)
	{
		context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
