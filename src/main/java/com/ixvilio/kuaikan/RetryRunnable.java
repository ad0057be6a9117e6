/*
 * A Runnable that calls reload() on the given activity.
 */
package com.ixvilio.kuaikan;

final class RetryRunnable implements Runnable {
	final BaseFragmentActivity activity;
	
	RetryRunnable(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.reload();
	}
}
