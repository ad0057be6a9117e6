/*
 * Posted to the main looper by WelcomeDelayTask; it closes the welcome screen and starts
 * MainActivity.
 */
package com.ixvilio.kuaikan;

import android.content.Intent;

import com.ixvilio.kuaikan.framework.MainActivity;

final class LaunchMainRunnable implements Runnable {
	final WelcomeActivity activity;
	
	LaunchMainRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// finish() only queues the close, so the activity is still a valid Context for the
		// startActivity call below.
		activity.finish();

		final Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}
}
