/*
 * Handles search responses for NovelCache's requests. It posts a ResultDeliveryTask for each
 * response that has an output, through a Handler created on the calling thread.
 */
package com.ixvilio.kuaikan.data.oldversion;

import android.os.Handler;

import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.util.LogUtil;

/**
 * 文件名：NovelResultListener.java 书籍结果监听器
 */
final class NovelResultListener implements TaskEntity.OnResultListener {

	final NovelCache cache;

	NovelResultListener(NovelCache cache) {
		this.cache = cache;
	}

	@Override
	public final void onResult(TaskEntity taskEntity) {
		if (taskEntity != null) {
			Object outObj = taskEntity.outObject;
			if (outObj != null) {
				Handler h = new Handler();
				ResultDeliveryTask task = new ResultDeliveryTask(cache, taskEntity);
				h.post(task);
			}
		}
	}

	@Override
	public final void onError(TaskEntity taskEntity) {
		// An error is only logged; the book stays in novelMap, so the map never empties and the
		// index files stay.
		LogUtil.d(cache.tag, taskEntity.errorMsg.getErrorMsg());
	}
}
