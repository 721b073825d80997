/*
 * Reports connectivity from ConnectivityManager's active network: isConnected answers yes or no,
 * and getNetworkClass maps the network to a coarse label, checking Wi-Fi first and then grouping
 * mobile subtypes into 2g, 3g or 4g.
 */
package com.hc.zhuijujiang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具。
 */
public class NetworkUtil
{
	public static final String NETWORK_TYPE_WIFI = "wifi";
	public static final String NETWORK_TYPE_2G = "2g";
	public static final String NETWORK_TYPE_3G = "3g";
	public static final String NETWORK_TYPE_4G = "4g";
	public static final String NETWORK_TYPE_DISCONNECT = "disconnect";
	public static final String NETWORK_TYPE_UNKNOWN = "unknown";

	private static NetworkInfo getActiveInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no active network, so both callers report
		// disconnected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context)
	{
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/** 返回六个 NETWORK_TYPE_* 之一 */
	public static String getNetworkClass(Context context)
	{
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected())
		{
			return NETWORK_TYPE_DISCONNECT;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return NETWORK_TYPE_WIFI;
		}
		// Connected networks that are neither Wi-Fi nor mobile, such as Ethernet or Bluetooth, are
		// labelled unknown.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
		{
			return NETWORK_TYPE_UNKNOWN;
		}
		// The subtype only means something for mobile networks, which is why the type checks come
		// first.
		switch (info.getSubtype())
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NETWORK_TYPE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NETWORK_TYPE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
			// NR is grouped with LTE under the 4g label, so callers get no separate value for it.
			case TelephonyManager.NETWORK_TYPE_NR:
				return NETWORK_TYPE_4G;
			// Any subtype not listed, including NETWORK_TYPE_UNKNOWN, falls back to unknown.
			default:
				return NETWORK_TYPE_UNKNOWN;
		}
	}
}
