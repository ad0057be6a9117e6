/*
 * Holds two process-wide Context references in static fields. Each setter overwrites its field,
 * and each getter returns null until its setter has run.
 */
package com.ixvilio.libs.util;

import android.content.Context;

/**
 * global access context
 */
public class ContextUtil {
	private static Context sContext = null;
	private static Context sAppContext = null;

	public static Context getAppContext() {
		return sAppContext;
	}

	public static void setAppContext(Context appContext) {
		sAppContext = appContext;
	}

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
