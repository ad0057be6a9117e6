/*
 * Calls the fragment's retryLoad; BaseListFragment posts it half a second after the error tip is
 * tapped.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

final class RetryRunnable implements Runnable {

	final BaseListFragment fragment;

	RetryRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.retryLoad();
	}
}
