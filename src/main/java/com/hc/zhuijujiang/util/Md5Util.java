/*
 * Returns the MD5 of a string's UTF-8 bytes as hex, or "" for null input or any failure.
 */
package com.hc.zhuijujiang.util;

import java.security.MessageDigest;

/**
 * MD5 工具。
 */
public class Md5Util
{
	/** 32 位小写 MD5（UTF-8） */
	public static String strToMd5(String str)
	{
		if (str == null)
		{
			return "";
		}
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff, so
				// each byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
