/*
 * Every call is an empty method: nothing is recorded, sent or configured.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (the served artifact lacks updateOnlineConfig,
 * getConfigParams and flush): it records nothing and has no online parameters.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** No online parameters are configured, so every key gives "". */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void flush(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
