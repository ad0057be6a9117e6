/*
 * Runs the shelf pull-to-refresh. For each unfinished book it starts a CacheLoadTask on the serial
 * info URL and records the task id in the fragment's pendingTasks. ShelfResultListener drains that
 * map as results arrive. When no book needs a request, completion is handed to a posted
 * RefreshRunnable.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.data.CacheLoadTask;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.entity.parser.SerialInfoParser;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixvilio.libs.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;

final class ShelfRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	
	final BookManageFragment fragment;
	ShelfRefreshListener(BookManageFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(ContextUtil.getAppContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
		ArrayList<ShelfBookEntity> books = BookShelfTable.getInstance().getAllItems();
		if(books != null) {
			if(fragment.pendingTasks == null) {
				fragment.pendingTasks = new HashMap<Integer, ShelfBookEntity>();
			} else {
				// Clearing drops ids from an earlier refresh, so their late results find no book.
				fragment.pendingTasks.clear();
			}
			final String urlPrefix = ApiUrls.buildUrl(10);
			for(int i = 0; i < books.size(); i++){
				ShelfBookEntity bookEntity = books.get(i);
				// Books with isFinish equal to 1 get no request.
				if(bookEntity.isFinish == 1) {
					continue;
				}
				String url = urlPrefix + bookEntity.resourceId;
				TaskEntity taskEntity = TaskExecutor.getTaskEntity(url, 
						fragment.resultListener, SerialInfoParser.getInstance());
				// The id is stored before the task runs, so its result can find the matching book.
				fragment.pendingTasks.put(taskEntity.taskId, bookEntity);
				new CacheLoadTask(taskEntity).execute();
			}
			// If every book was skipped, the map stays empty and no result will ever drain it. The
			// refresh is therefore finished through a later message instead.
			if(fragment.pendingTasks != null && fragment.pendingTasks.isEmpty()) {
				new Handler().post(new RefreshRunnable(fragment));
			}
		}
	}
}
