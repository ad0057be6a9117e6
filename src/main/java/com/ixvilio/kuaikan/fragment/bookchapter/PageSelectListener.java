/*
 * Loads one catalogue page each time the CatalogDialog page spinner reports a selection, using the
 * dialog's book, sort order and page fields.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import android.view.View;
import android.widget.AdapterView;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookCatalogTable;
import com.ixvilio.kuaikan.entity.parser.PagedListParser;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;

final class PageSelectListener implements
		android.widget.AdapterView.OnItemSelectedListener {
	
	final CatalogDialog fragment;
	
	PageSelectListener(CatalogDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Spinner positions are zero-based and pages one-based, so position 2 becomes page 3 and
		// is sent as start=3.
		fragment.currentPage = position + 1;
		fragment.showLoading();

		String requestUrl = ApiUrls.buildUrl(20)
				+ "&resourceid=" + fragment.book.resourceId + "&serialnum="
				+ fragment.book.serialNum + "&sort=" + fragment.sortOrder
				+ "&start=" + fragment.currentPage;
		// The cache key leaves out serialnum, so the same page and sort map to one cache entry
		// even when the chapter count changes.
		String key = ApiUrls.buildUrl(20)
				+ "&resourceid=" + fragment.book.resourceId
				+ "&sort=" + fragment.sortOrder + "&start="
				+ fragment.currentPage;
		TaskEntity entity = TaskExecutor.getTaskEntity(requestUrl,
				fragment.resultListener, PagedListParser
						.getInstance(BookCatalogTable.getInstance()));
		entity.key = key;
		// BookCatalogTable serves both as the cache checked first and as the table handed to the
		// parser.
		fragment.new CacheLoadTask(entity, BookCatalogTable.getInstance()).execute();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
	
}
