package com.ixvilio.libs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class Utils {
	/**
	 * @return the versionCode of this package, or 0 if it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// The exception is printed and 0 returned instead.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * @return the application meta-data value of key as a string (a number becomes its digits),
	 *         or "" when the key is missing.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares none.
			if (info.metaData != null && info.metaData.containsKey(key)) {
				// A numeric value comes back as its digits.
				return String.valueOf(info.metaData.get(key));
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
