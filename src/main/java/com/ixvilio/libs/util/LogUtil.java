package com.ixvilio.libs.util;

import android.util.Log;

/**
 * Logging switch over android.util.Log. Nothing is written unless Show_Log is set; a null tag or
 * message is logged as a default tag or "null" instead of failing.
 */
public class LogUtil {
	private static final String DEFAULT_TAG = "LogUtil";

	/**
	 * Read on every call, so changing it takes effect at once for all later logging.
	 */
	public static boolean Show_Log = false;

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (Show_Log) {
			Log.d(tag(tag), String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Show_Log) {
			Log.e(tag(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (Show_Log) {
			Log.i(tag(tag), String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (Show_Log) {
			Log.v(tag(tag), String.valueOf(msg));
		}
	}

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}
}
