// Stand-in for the Umeng analytics SDK: logs each page, session and event through android.util.Log.
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static boolean activityDurationTrack = true;

	public static void openActivityDurationTrack(boolean open) {
		activityDurationTrack = open;
	}

	/**
	 * Fetches nothing, unlike Umeng's SDK, which loads online parameters from its servers.
	 */
	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "online config: nothing to fetch");
	}

	/**
	 * Only logs; Umeng's SDK records the session for upload.
	 */
	public static void onResume(Context context) {
		Log.i(TAG, "session resume" + (activityDurationTrack ? ": " + context.getClass().getSimpleName() : ""));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session pause" + (activityDurationTrack ? ": " + context.getClass().getSimpleName() : ""));
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "page start: " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end: " + page);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "event " + eventId + " " + map);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		Log.i(TAG, "event " + eventId + " " + map + " value " + value);
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "process ends");
	}
}
