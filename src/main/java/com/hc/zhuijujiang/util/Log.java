/*
 * Thin wrapper over android.util.Log that drops every message while isDebug is false; messages
 * pass through String.valueOf, so a null message prints as "null" instead of failing.
 */
package com.hc.zhuijujiang.util;

/**
 * 日志开关封装。
 */
public class Log
{
	// 日志开关
	public static boolean isDebug = true;

	public static void d(String tag, String msg)
	{
		if (isDebug)
		{
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg)
	{
		if (isDebug)
		{
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg)
	{
		if (isDebug)
		{
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg)
	{
		if (isDebug)
		{
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void wtf(String tag, String msg)
	{
		if (isDebug)
		{
			android.util.Log.wtf(tag, String.valueOf(msg));
		}
	}
}
