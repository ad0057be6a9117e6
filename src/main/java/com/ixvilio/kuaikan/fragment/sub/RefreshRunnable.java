/*
 * Calls the fragment's reload; the error-tips click posts it with a delay.
 */
package com.ixvilio.kuaikan.fragment.sub;

final class RefreshRunnable implements Runnable {
    private final BaseListFragment fragment;

    RefreshRunnable(BaseListFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public final void run() {
	fragment.reload();
    }
}
