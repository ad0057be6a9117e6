/*
 * Reloads the book sources when a pull-to-refresh is reported for the BookSourceDialog list, by
 * calling its package-visible loadSources.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	final BookSourceDialog fragment;
	
	RefreshListener(BookSourceDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.loadSources();
	}
}
