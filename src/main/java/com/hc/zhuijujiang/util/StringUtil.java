/*
 * Checks for null or zero length; whitespace counts as content.
 */
package com.hc.zhuijujiang.util;

/**
 * 字符串工具。
 */
public class StringUtil
{
	/** null 或 "" 时为 true */
	public static boolean isNull(String str)
	{
		return str == null || str.length() == 0;
	}
}
