/*
 * A single lazily created wrapper over the app's private "read_setting" SharedPreferences, which
 * the settings classes use to read and write values by string key. Writes commit synchronously.
 * getInt returns -1 for a missing key, which callers treat as "never set", and getBoolean defaults
 * to true.
 */
package com.ixvilio.kuaikan.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvilio.libs.util.ContextUtil;

public final class AppPreferences {
	private static AppPreferences instance = null;
	
	public static final String emptyKey = null;
	
	private final String prefsName = "read_setting";
	
	private SharedPreferences prefs = null;

	private AppPreferences() {
		prefs = ContextUtil.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		
		return instance;
	}
	
	public final void putInt(String key, int value) {
		// Each put opens its own editor, and commit writes before returning.
		prefs.edit().putInt(key, value).commit();
	}
	
	public final void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
	
	public final int getInt(String key) {
		return getIntOrDefault(key, -1);
	}
	
	public final int getIntOrDefault(String key, int defaultVal) {
		return prefs.getInt(key, defaultVal);
	}
	
	public final boolean getBoolean(String key) {
		return prefs.getBoolean(key, true);
	}
}
