package com.ixvilio.kuaikan;

import android.os.Handler;
import android.os.Looper;

import com.ixvilio.kuaikan.config.BlacklistManager;
import com.ixvilio.libs.util.TextUtil;

final class WelcomeDelayTask implements Runnable {
	final WelcomeActivity activity;
	
	WelcomeDelayTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on a pool thread, so the main thread stays free for the reply that sets the root URL.
	 * Checks every 100 ms, at most 20 times. An interrupt stops the waiting early.
	 */
	public final void run() {
		// 等待根地址可用，最多约2秒
		int maxTries = 20;
		while(maxTries > 0 && !TextUtil.isValidUrl(BlacklistManager.getInstance().getRootUrl())) {
			try {
				Thread.sleep(100);
				--maxTries;
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		
		// No wait at all gives 500 ms. Otherwise 100 ms, e.g. 3 checks gives 300 + 100.
		int delayOpen = maxTries == 20 ? 500 : 100;
		
		new Handler(Looper.getMainLooper()).postDelayed(new LaunchMainRunnable(activity), delayOpen);
	}
}
