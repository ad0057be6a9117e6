/*
 * Handles pull-from-end on the book list: it stamps the last-updated label with the current date
 * and time, then calls requestBooks, which fetches the page pageNo was advanced to by the previous
 * successful load.
 */
package com.ixvilio.kuaikan.fragment.sub;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixvilio.libs.util.ContextUtil;

final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final BookListFragment fragment;

    PullRefreshListener(BookListFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
	// Do work to refresh the list here.
	String label = DateUtils.formatDateTime(ContextUtil.getAppContext(), System.currentTimeMillis(),
		DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
			| DateUtils.FORMAT_ABBREV_ALL);

	// Update the LastUpdatedLabel
	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	fragment.requestBooks();
    }
}
