package com.ixvilio.kuaikan.fragment;

import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.entity.BookDetail;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.libs.http.TaskEntity;

/**
 * Handles each chapter-count check of a shelf refresh. The refresh ends when pendingTasks empties,
 * on a result with no object, or on any error.
 */
final class ShelfResultListener implements TaskEntity.OnResultListener {

	final BookManageFragment fragment;

	ShelfResultListener(BookManageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onResult(TaskEntity task) {

		if(task.outObject != null) {
			if(task != null && task.outObject != null && fragment.pendingTasks != null) {
				BookDetail bookDetail = (BookDetail)task.outObject;
				// Removing the entry counts down the checks still pending.
				ShelfBookEntity entity = fragment.pendingTasks.remove(task.taskId);
				// Only a larger remote serialNum updates and saves the book; an equal or smaller
				// one leaves it as is. A result of an earlier refresh finds no book in the map.
				if(entity != null && entity.serialNum < bookDetail.serialNum) {
					entity.serialNum = bookDetail.serialNum;
					entity.lastSerialId = bookDetail.lastSerialId;
					entity.lastSerialName = bookDetail.lastSerialName;
					entity.lastUpdateTime = bookDetail.lastUpdateTime;
					BookShelfTable.getInstance().updateData(entity.resourceId, entity.toJson().toString());
				}
			}
			// Last pending result: reload from the table, end the refresh and drop the map.
			if(fragment.pendingTasks != null && fragment.pendingTasks.isEmpty()) {
				fragment.refreshBookList(false);
				fragment.listView.onRefreshComplete();
				fragment.pendingTasks = null;
			}
		} else {
			// A result with no object ends the whole refresh; later results that carry an object
			// are then ignored, because pendingTasks is null.
			fragment.listView.onRefreshComplete();
			fragment.pendingTasks = null;
		}
	}

	@Override
	public final void onError(TaskEntity task) {
		fragment.listView.onRefreshComplete();
		fragment.pendingTasks = null;
	}
}
