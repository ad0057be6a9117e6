package com.ixvilio.kuaikan.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvilio.kuaikan.R;

/** 查询桌面是否已有本应用的快捷方式 */
public final class ShortcutHelper {

	/**
	 * Tried in order; the first provider holding a match ends the search.
	 */
	private static final String[] AUTHORITIES = {
		"com.android.launcher.settings",
		"com.android.launcher2.settings",
		"com.android.launcher3.settings"
	};

	/**
	 * Looks for a launcher favorite titled app_name; a missing provider or any failure counts as
	 * no shortcut.
	 */
	public static boolean hasShortcut(Context context) {
		String title = context.getString(R.string.app_name);
		for (String authority : AUTHORITIES) {
			Cursor c = null;
			try {
				Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
				c = context.getContentResolver().query(uri, new String[] { "title" },
						"title=?", new String[] { title }, null);
				// A null cursor means this launcher's provider is absent, and the next one is
				// tried.
				if (c != null && c.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) c.close();
			}
		}
		return false;
	}

} // End class
