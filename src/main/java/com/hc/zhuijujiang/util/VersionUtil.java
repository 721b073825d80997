/*
 * Reads this package's versionName from the PackageManager, giving "" when it is null or the
 * lookup throws.
 */
package com.hc.zhuijujiang.util;

import android.content.Context;

/**
 * 版本工具。
 */
public class VersionUtil
{
	/** 当前 versionName，取不到时返回 "" */
	public static String getVerName(Context context)
	{
		try
		{
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
