/*
 * Turns battery broadcasts into a percentage and hands it to the reader's page renderer.
 */
package com.ixvilio.kuaikan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver {
	final ReadActivity activity;
	
	BatteryReceiver(ReadActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		// If "level" is missing it defaults to 1, and if "scale" is missing it defaults to 100.
		int value = intent.getIntExtra("level", 1);
		int scale = intent.getIntExtra("scale", 100);
		int batteryValue = -1;
		if (value >= 0 && scale > 0)
			batteryValue = (value * 100) / scale;
		activity.pageRenderer.setProgress(batteryValue);
	}
}
