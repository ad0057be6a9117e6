/*
 * Shows the list of sources for one book in a dialog and reports the user's choice to the hosting
 * activity. The book comes from the fragment arguments. loadSources builds a request URL from the
 * book's resource and serial ids and starts a CacheLoadTask without a cache table, so each load
 * goes to TaskExecutor. Parsed results fill SourceAdapter. Tapping a row sends its serial URL and
 * site name to the ChapterListener and dismisses the dialog, while cancelling sends two nulls.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvilio.kuaikan.ChapterCallbacks.ChapterListener;
import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.adapter.SourceAdapter;
import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.entity.BookParcel;
import com.ixvilio.kuaikan.entity.SourceEntity;
import com.ixvilio.kuaikan.entity.parser.SerialListParser;
import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvilio.libs.util.LogUtil;

import java.util.ArrayList;

public class BookSourceDialog extends BaseListFragment {

	private static final String TAG = BookSourceDialog.class.getName();
	
	private PullToRefreshListView pullListView = null;
	private SourceAdapter adapter = null;
	private BookParcel book = null;
	
	private ChapterListener listener = null;
	
	public BookSourceDialog() {
		super(R.layout.fragment_source);
	}
	
	/**
	 * Stores the book under the key that readArguments reads back, so the dialog can be recreated
	 * from its arguments.
	 */
	public static BookSourceDialog newInstance(BookParcel book) {
		BookSourceDialog dialog = new BookSourceDialog();
		Bundle args = new Bundle();
		args.putParcelable("book_info", book);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ChapterListener; otherwise attach fails with a
			// ClassCastException naming the activity.
			listener = (ChapterListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must be implement OnDialogListener");
		}
	}
	
	@Override
	protected final void readArguments() {
		book = getArguments().getParcelable("book_info");
	}

	@Override
	protected final void initViews(View view) {
		pullListView = (PullToRefreshListView) view.findViewById(R.id.listview_book);
		// Pull gestures are disabled here, though a refresh listener that calls loadSources is
		// still registered.
		pullListView.setMode( PullToRefreshBase.Mode.DISABLED );
		pullListView.setOnRefreshListener( new RefreshListener( this ) );
		ListView listView = pullListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		// A footer row is added below the sources; a click on it reaches onItemClick with a null
		// item.
		listView.addFooterView(inflater.inflate(R.layout.layout_list_footer_empty_view, null));
		listView.setOnItemClickListener( this );
		// Uses book, which readArguments has already set, because onCreate runs before this.
		adapter = new SourceAdapter(getActivity(), book.picUrl);
		listView.setAdapter(adapter);
	}

	@Override
	protected final void loadData() {
		loadSources();
	}
	
	@Override
	protected final void retryLoad() {
		loadSources();
	}
	
	final void loadSources() {
		// The single-argument CacheLoadTask has no cache table, so every call, including retries
		// and refreshes, goes through TaskExecutor.
		String requestUrl = ApiUrls.buildUrl(21)
				+ "&resourceid=" + book.resourceId + "&serialid="
				+ book.serialId;
		TaskEntity entity = TaskExecutor.getTaskEntity(requestUrl,
				resultListener, SerialListParser
						.getInstance());
		new CacheLoadTask(entity).execute();
	}

	@Override
	protected final void onLoadSuccess(Object result) {
		// Results are cast to SourceResult; a null result or a null source list leaves the current
		// rows in place.
		SourceResult sourceResult = (SourceResult) result;
		if (sourceResult != null) {
			ArrayList<SourceEntity> sources = sourceResult.sources;
			if (sources != null) {
				adapter.setSources(sources);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onLoadError(HttpError e) {
		// Only logged; ResultCallback shows the error view itself.
		LogUtil.d(TAG, e.getErrorCode() + " : " + e.getErrorMsg());
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			// Two nulls tell the host that the dialog closed with no source picked.
			listener.onSourceSelected(null, null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		SourceEntity entity = (SourceEntity) adapter.getItem(position);
		// The empty footer row holds no source
		if (entity == null) {
			return;
		}
		if (listener != null) {
			listener.onSourceSelected(entity.serialUrl, entity.siteName);
		}
		dismiss();
	}
}
