/*
 * Holds the brightness mode flag and level in static fields that are read from preferences once,
 * when the class initializes. The setters change only memory until save writes both values.
 * Missing values fall back to mode 1, meaning bright mode is on, and to level 5.
 */
package com.ixvilio.kuaikan.settings;

public final class BrightnessSettings {
	private static int brightMode = -1;
	private static int brightValue = -1;
	static {
		brightMode = AppPreferences.getInstance().getInt("bright_mode");
		// -1 is AppPreferences' value for a key never stored.
		if (brightMode == -1) {
			brightMode = 1;
		}
		brightValue = AppPreferences.getInstance().getInt("bright_value");
		if (brightValue == -1) {
			brightValue = 5; 
		}
	}
	
	public static boolean isBrightMode() {
		// Only the value 1 counts as on; 0 or any other stored value is off.
		if (brightMode == 1) {
			return true;
		}
		return false;
	}
	
	public static void setBrightMode(boolean mode) {
		if (mode) {
			brightMode = 1;
		} else {
			brightMode = 0;
		}
	}
	
	public static void setBrightValue(int brightValue) {
		BrightnessSettings.brightValue = brightValue;
	}
	
	public static int getBrightValue() {
		return BrightnessSettings.brightValue;
	}
	
	public static void save() {
		AppPreferences.getInstance().putInt("bright_mode", brightMode);
		AppPreferences.getInstance().putInt("bright_value", brightValue);
	}
}
