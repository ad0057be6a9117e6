/*
 * Reloads the shelf list without the empty-shelf callback when posted after the reader returns.
 */
package com.ixvilio.kuaikan.fragment;

final class ShelfRefreshRunnable implements Runnable {
	
	final BookManageFragment fragment;
	
	ShelfRefreshRunnable(BookManageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.refreshBookList(false);
	}

}
