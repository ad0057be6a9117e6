/*
 * Runtime checks of the device's API level against two fixed platform releases.
 */
package com.ixvilio.libs.util;

import android.os.Build;

public class SdkVersionUtil {
	/** API 9 or later. */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/** API 11 or later. */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
