/*
 * Adapts network task callbacks to the activity's onTaskSucceeded and onTaskFailed methods.
 */
package com.ixvilio.kuaikan;

import com.ixvilio.libs.http.HttpError;
import com.ixvilio.libs.http.TaskEntity;

final class ResultListener implements TaskEntity.OnResultListener {
	final BaseFragmentActivity activity;
	
	ResultListener(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	public final void onResult(TaskEntity task) {
		// A successful task with a null outObject is reported as an HTTP_NO_RESULT failure, so
		// onTaskSucceeded is only called with a non-null object.
		if(task.outObject != null) {
			activity.onTaskSucceeded(task.outObject);
		} else {
			activity.onTaskFailed(new HttpError(HttpError.HTTP_NO_RESULT, "no result"));
		}
	}

	public final void onError(TaskEntity task) {
		activity.onTaskFailed(task.errorMsg);
	}
}
