/*
 * Caches display metrics in static fields and converts between dp and px. It also measures font
 * line height, reads the status bar height from an activity window, and builds a device id.
 * initDeviceInfo must run before the static dp2px and px2dp, which read DENSITY, while the Context
 * overloads read the metrics afresh. getDeviceId hashes three identifier strings into a UUID on
 * the first call and keeps the string for later calls.
 */
package com.ixvilio.libs.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 
 * this class is a util for device's info
 */
public class DeviceUtil {
	public static int SCREEN_HEIGHT = 0;

	public static int SCREEN_WIDTH = 0;

	public static float DENSITYDPI = DisplayMetrics.DENSITY_DEFAULT;

	public static float SCALED_DENSITY;

	public static float DENSITY;

	public static int STATUS_BAR_HEIGHT = 0;
	
	private static String mDeviceId = null;

	public static void initDeviceInfo(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();

		SCREEN_HEIGHT = dm.heightPixels;
		SCREEN_WIDTH = dm.widthPixels;
		DENSITYDPI = dm.densityDpi;
		DENSITY = dm.density;
		SCALED_DENSITY = dm.scaledDensity;
	}

	public static DisplayMetrics getDisplayMetrics(Context c) {
		return c.getResources().getDisplayMetrics();
	}

	public static float getFontHeight(float fontSize) {
		return getFontHeight(new Paint(), fontSize);
	}

	public static float getFontHeight(final Paint paint, float fontSize) {
		if (paint == null)
			return 0.0f;

		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();

		// Ascent is negative, so descent minus ascent is the full line height, rounded up; ascent
		// -11.2 and descent 2.9 give 14.1, then 15.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	public static int dp2px(float dpvalue) {
		// Scales by the display density, whatever the user's font size setting, and adds 0.5 to
		// round to nearest; with 2.0 this maps 10.3 to 21. Before initDeviceInfo, DENSITY
		// is 0, so every value maps to 0.
		return (int) (dpvalue * DENSITY + 0.5f);
	}

	public static int px2dp(float pxvalue) {
		// Divides by the cached density and rounds to nearest; with density 2.0, 21 px gives 10.5
		// + 0.5 = 11.
		return (int) (pxvalue / DENSITY + 0.5f);
	}

	public static int dp2px(Context c, float dpvalue) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return (int) (dpvalue * dm.density + 0.5f);
	}

	public static int px2dp(Context c, float pxvalue) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return (int) (pxvalue / dm.density + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height and also cached.
		// The context must be an Activity for the cast to succeed.
		STATUS_BAR_HEIGHT = frame.top;
		return frame.top;
	}
	
	public static String getDeviceId(Context ctx) {
		// Once computed, the cached id is returned and ctx is not used.
		if(mDeviceId != null) {
			return mDeviceId;
		}
		
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so hashCode below never
		// runs on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(),
		    android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		mDeviceId = deviceUuid.toString();
		
		return mDeviceId;
	}
}
