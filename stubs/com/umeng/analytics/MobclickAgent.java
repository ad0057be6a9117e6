/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent with online config).
 * Analytics calls do nothing. Online parameters come only from setOnlineParams, which a test
 * calls; there is no network.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class MobclickAgent {
	private static UmengOnlineConfigureListener listener = null;
	private static JSONObject onlineParams = null;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here, whereas Umeng's MobclickAgent records a session start on onResume.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	/**
	 * Nothing to fetch: the parameters are the ones last given to setOnlineParams, and they reach
	 * the listener set by setOnlineConfigureListener.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * Registers the listener; if parameters were already handed in, it receives them at once.
	 */
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		listener = l;
		if (listener != null && onlineParams != null) {
			listener.onDataReceived(onlineParams);
		}
	}

	/**
	 * Test hook: the online parameters the server would answer with. The registered listener, if
	 * any, receives them now; they are kept for any listener registered later. null clears them.
	 */
	public static void setOnlineParams(JSONObject params) {
		onlineParams = params;
		if (listener != null && onlineParams != null) {
			listener.onDataReceived(onlineParams);
		}
	}
}
