/*
 * Stand-in for the Umeng update SDK. The update check does nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void silentUpdate(Context context) {
	}
}
