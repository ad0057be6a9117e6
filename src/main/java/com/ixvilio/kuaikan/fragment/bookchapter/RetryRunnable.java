package com.ixvilio.kuaikan.fragment.bookchapter;

final class RetryRunnable implements Runnable {

	final BaseListFragment fragment;

	RetryRunnable(BaseListFragment que) {
		fragment = que;
	}

	@Override
	public final void run() {
		fragment.retryLoad();
	}
}
