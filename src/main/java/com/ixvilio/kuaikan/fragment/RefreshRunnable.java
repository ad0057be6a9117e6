/*
 * When run, ends the pull-to-refresh state of the owning fragment's list view.
 */
package com.ixvilio.kuaikan.fragment;

final class RefreshRunnable implements Runnable {

   final BookManageFragment owner;

    RefreshRunnable(BookManageFragment hostFragment) {
        this.owner = hostFragment;
    }

    @Override
    public final void run() {
        this.owner.listView.onRefreshComplete();
    }
}
