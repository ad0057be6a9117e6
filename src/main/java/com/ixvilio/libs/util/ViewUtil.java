/*
 * Wraps InputMethodManager.
 */
package com.ixvilio.libs.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {
	/**
	 * Hides the soft keyboard shown for view's window.
	 */
	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached, since a detached view has no window token to hide by.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
