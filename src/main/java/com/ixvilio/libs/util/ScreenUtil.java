package com.ixvilio.libs.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Brightness and full screen of one window; system settings are not changed.
 */
public class ScreenUtil {
	/**
	 * Lets the window follow the system brightness again.
	 */
	public static void setDefaultScreenBrightness(Activity activity) {
		// BRIGHTNESS_OVERRIDE_NONE is a negative value meaning no override.
		setBrightness(activity.getWindow(), WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	/**
	 * @param brightness 0-255, e.g. 102 gives 0.4 of full brightness.
	 */
	public static void setCurrentScreenBrightness(Activity activity, int brightness) {
		// Float division; integer division would give 0 for every value below 255.
		setBrightness(activity.getWindow(), brightness / 255f);
	}

	private static void setBrightness(Window window, float value) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = value;
		// The copy must be set back for the change to reach the window.
		window.setAttributes(lp);
	}

	public static void switchScreenMode(Window window, boolean fullScreen) {
		if (fullScreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Hides the status bar; the context must be an Activity.
	 */
	public static void enalbeFullscreenMode(Context context) {
		// A context that is not an Activity throws ClassCastException.
		switchScreenMode(((Activity) context).getWindow(), true);
	}

	/**
	 * Shows the status bar again; the context must be an Activity.
	 */
	public static void disableFullscreenMode(Context context) {
		switchScreenMode(((Activity) context).getWindow(), false);
	}
}
