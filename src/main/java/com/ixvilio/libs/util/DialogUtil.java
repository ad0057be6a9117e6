package com.ixvilio.libs.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {
	/**
	 * to reduce build versions of {@link AlertDialog.Builder}, use this method to get
	 * AlertDialog instance.
	 * 
	 * @param context
	 *            the context that shows dialog.
	 * @param theme
	 *            the theme used on Honeycomb and later.
	 * @return the dialog builder.
	 */
	public static AlertDialog.Builder getAlertDialog(Context context, int theme) {
		AlertDialog.Builder builder = null;
		// The themed constructor exists from API 11; older builders use the default theme.
		if (SdkVersionUtil.hasHoneycomb()) {
			builder = new AlertDialog.Builder(context, theme);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		return builder;
	}
}
