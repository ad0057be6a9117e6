/*
 * Runs each update round for BookUpdateService. Every message rebuilds service.pendingTasks from
 * the shelf and starts one cache-load task per book, with service.resultListener handling the
 * replies. That listener schedules the next round once all replies are in. When the base URL is
 * not valid, the round is retried after 3 seconds.
 */
package com.ixvilio.kuaikan.download;

import android.os.Handler;
import android.os.Message;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.data.CacheLoadTask;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.entity.parser.SerialInfoParser;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one update round: one detail request per shelf book whose isFinish is not 1, each tracked in
 * pendingTasks by task id.
 */
final class UpdateHandler extends Handler {
    final BookUpdateService service;

    UpdateHandler(BookUpdateService service) {
	this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
	String url = ApiUrls.buildUrl(10);

	if (TextUtil.isValidUrl(url)) {

	    ArrayList<ShelfBookEntity> table = BookShelfTable.getInstance().getAllItems();
	    if (table != null) {

		// Cleared so that task ids from an earlier round cannot keep the map from emptying.
		if (service.pendingTasks == null) {
		    service.pendingTasks = new HashMap<Integer, ShelfBookEntity>();
		} else {
		    service.pendingTasks.clear();
		}

		for (int i = 0; i < table.size(); i++) {
		    ShelfBookEntity entity = table.get(i);
		    if (entity.isFinish != 1) {

			StringBuilder sb = new StringBuilder();
			// The resource id is appended directly to the base URL, with no separator.
			sb.append(url).append(entity.resourceId);

			TaskEntity taskEntity = TaskExecutor.getTaskEntity(sb.toString(), 
				service.resultListener, SerialInfoParser.getInstance());

			// Stored before execute, so even a reply that comes back immediately finds its book by
			// task id.
			service.pendingTasks.put(taskEntity.taskId, entity);

			new CacheLoadTask(taskEntity).execute();
		    }
		}
	    }
	    // No reply will come when nothing was checked, so the next round is scheduled here.
	    if (service.pendingTasks == null || service.pendingTasks.isEmpty()) {
		service.handler.sendEmptyMessageDelayed(0, service.updateInterval);
	    }

	} else {

	    service.handler.sendEmptyMessageDelayed(0, 3000);
	}
    }
}
