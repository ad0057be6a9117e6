/*
 * Shows a paged list of books for one category or keyword search. requestBooks builds the URL for
 * the current pageNo and runs it through CacheLoadTask; onLoadSuccess filters the page, appends it
 * to the adapter, advances pageNo and decides whether pull-from-end paging stays on.
 * PullRefreshListener calls requestBooks for the next page, while a failure is retried from page 1
 * through the error tips or when the fragment becomes visible.
 */
package com.ixvilio.kuaikan.fragment.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvilio.kuaikan.BookDetailActivity;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.adapter.BookListAdapter;
import com.ixvilio.kuaikan.config.BlacklistManager;
import com.ixvilio.kuaikan.config.ChannelMapCache;
import com.ixvilio.kuaikan.data.BookListTable;
import com.ixvilio.kuaikan.entity.BookEntity;
import com.ixvilio.kuaikan.entity.parser.ResourceListParser;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvilio.libs.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图书列表Fragment
 */
public class BookListFragment extends BaseListFragment {
    private static String logTag = BookListFragment.class.getName();
    /**
     * A first page shorter than this means there is nothing more to page in.
     */
    private final int pageSize = 20;

    private PullToRefreshListView pullListView = null;
    private BookListAdapter adapter = null;

    public BookListFragment() {
	super(R.layout.fragment_book_list);
    }

    public static BookListFragment newInstance(int category) {
	return newInstanceWithKeyword(category, "");
    }

    public static BookListFragment newInstanceWithKeyword(int category, String keyword) {

	Bundle args = new Bundle();
	args.putInt("tag", category);
	args.putString("keyword", keyword);

	BookListFragment fragment = new BookListFragment();
	fragment.setArguments(args);

	return fragment;
    }

    
    @Override
    protected final void initAdapter() {
	adapter = new BookListAdapter(getActivity());
	LogUtil.d(logTag, "initObject(), from=" + category);
    }

    
    @Override
    protected final void initViews(View contentView) {
	pullListView = (PullToRefreshListView) contentView.findViewById(R.id.listview_book);

	// Paging starts off and is turned on by onLoadSuccess only once the first page shows more rows
	// remain.
	pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
	pullListView.setOnRefreshListener(new PullRefreshListener(this));

	ListView bookListView = pullListView.getRefreshableView();
	bookListView.setOnItemClickListener(this);

	// Keyword searches (4 and 11) get an empty-results footer.
	if (category == 4 || category == 11) {
	    LayoutInflater mInflater = LayoutInflater.from(getActivity());
	    View emptyLayout = mInflater.inflate(R.layout.layout_list_footer_empty_view, null);

	    bookListView.addFooterView(emptyLayout);
	    bookListView.setFooterDividersEnabled(true);
	}

	bookListView.setAdapter(adapter);
    }

    
    @Override
    protected final void loadData() {
	requestBooks();
    }

    final void requestBooks() {
	// start carries the page number, not a row offset: page 2 appends "&start=2".
	String futureUrl = this.buildUrl() + "&start=" + pageNo;
	BookListTable cache = null;

	// Keyword searches get no cache table, so CacheLoadTask always sends them to the network.
	if (category == 0 || category == 2
		|| category == 1 || category == 3
		|| category == 7) {
	    cache = BookListTable.getInstance();
	}

	TaskEntity taskEntity = TaskExecutor.getTaskEntity(futureUrl, resultListener,
		new ResourceListParser(cache));
	CacheLoadTask task = new CacheLoadTask(taskEntity, cache);
	task.execute();
    }

    
    @Override
    protected final void onLoadSuccess(Object object) {
	// The cast expects the parser's result to be a PageResult.
	PageResult resultPage = (PageResult) object;

	ArrayList<BookEntity> items = resultPage.items;
	if (items != null) {
	    // When blacklisting is on, books whose resourceId is a key of the cached channel map are
	    // dropped.
	    if (BlacklistManager.getInstance().isBlacklisted()) {
		HashMap<String, String> blacklistIds = ChannelMapCache.getInstance().getCachedMap();

		int size = items.size();
		ArrayList<BookEntity> itemsFiltered = new ArrayList<BookEntity>();

		for (int i = 0; i < size; i++) {
		    BookEntity item = items.get(i);

		    if (!blacklistIds.containsKey(item.resourceId)) {
			itemsFiltered.add(item);
		    }
		}

		items = itemsFiltered;
	    }


	    // Category 11 keeps only books whose author equals the keyword, ignoring case.
	    if (category == 11) {
		int size = items.size();

		ArrayList<BookEntity> itemsFiltered = new ArrayList<BookEntity>();
		for (int i = 0; i < size; i++) {
		    BookEntity item = items.get(i);
		    if (item.author.equalsIgnoreCase(keyword)) {
			itemsFiltered.add(item);
		    }
		}

		items = itemsFiltered;
	    }


	    // Rows are appended, so each page extends the list rather than replacing it.
	    adapter.addBooks(items);
	    adapter.notifyDataSetChanged();
	}

	pullListView.onRefreshComplete();

	// Paging counts use the server's pageCount, not the filtered count. For example with total 45:
	// page 1 with 20 rows turns pulling from the end on, page 2 brings loadedCount to 40, and page
	// 3 with 5 rows reaches 45 and turns it off.
	if (category != 4
		&& category != 11) {
	    if (pageNo == 1) {
		totalCount = resultPage.total;
		loadedCount = resultPage.pageCount;

		if (resultPage.total > 0 && resultPage.total > resultPage.pageCount
			&& resultPage.pageCount >= pageSize) {
		    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	    } else {
		loadedCount += resultPage.pageCount;

		if (totalCount <= loadedCount || resultPage.pageCount == 0) {
		    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		    LogUtil.d(logTag, "mRefreshListview.mode=" + pullListView.getMode());
		}
	    }
	    pageNo++;
	} else {
	    // Searches do not page; an empty or missing result shows a toast, only while attached to
	    // an activity.
	    if ((items == null || items.isEmpty()) && getActivity() != null) {
		Toast.makeText(getActivity(), "没有找到相关数据。", Toast.LENGTH_SHORT).show();
	    }
	}
    }

    
    @Override
    protected final void onLoadError(HttpError error) {
	LogUtil.d(error.getErrorMsg());
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Adapter adapter = parent.getAdapter();

	// With a footer present the list wraps the book adapter, and the footer row yields a null
	// item, which is ignored.
	BookEntity entity = (BookEntity) adapter.getItem(position);

	if (entity != null) {
	    Intent intent = new Intent(getActivity(), BookDetailActivity.class);

	    Bundle bundle = new Bundle();
	    bundle.putString("resourceid", entity.resourceId);
	    bundle.putString("resourcename", entity.resourceName);

	    intent.putExtras(bundle);

	    getActivity().startActivity(intent);
	}
    }

    
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);

	// Since loaded starts true and is cleared only by a failed load, this retries from page 1 only
	// after a failure, when the views already exist.
	if (isVisibleToUser && !loaded) {
	    pageNo = 1;

	    showLoading();
	    requestBooks();
	}
	
	LogUtil.d(logTag, "setUserVisibleHint() >>> isVisibleToUser=" + isVisibleToUser + ", from="
		+ category);
    }

    
    @Override
    protected final void reload() {
	requestBooks();
    }
}
