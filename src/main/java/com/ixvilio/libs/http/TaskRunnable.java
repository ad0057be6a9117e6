/*
 * Runs one HTTP request described by a task entity and reports the outcome to the entity's
 * listener. run() checks the entity and URL and executes through the shared HTTP client. It then
 * either parses and stores the response or records an HttpError on the entity. Each outcome
 * reaches the listener as an empty message, and the handler reads the result or error back from
 * the shared entity.
 */
package com.ixvilio.libs.http;

import android.os.Handler;
import android.os.Message;

import com.ixvilio.libs.util.LogUtil;
import com.ixvilio.libs.util.TextUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class TaskRunnable implements Runnable {

	private final String TAG = TaskRunnable.class.getSimpleName();
	private static final int MSG_ERROR = 0;
	private static final int MSG_RESULT = 1;

	TaskEntity mTaskEntity;

	public TaskRunnable(TaskEntity taskEntity) {
		mTaskEntity = taskEntity;
	}

	@Override
	public void run() {
		if (mTaskEntity == null) {
			handleError(HttpError.HTTP_INVALID_ARGUMENT, "taskEntity is null");
			LogUtil.e(TAG, "Connect error, taskEntity is null");
		} else if (!TextUtil.isValidUrl(mTaskEntity.baseUrl)) {
			LogUtil.e(TAG, "Connect error, invalid URL");
			handleError(HttpError.HTTP_INVALID_ARGUMENT, "invalid URL");
		} else {
			LogUtil.e(TAG, mTaskEntity.baseUrl);
			try {
				String result = HttpManager.getHttpClient().httpExecute(mTaskEntity);
				handleResult(result);
			} catch (ClientProtocolException e) {
				handleError(HttpError.HTTP_CLIENT_PROTOCOL_ERR, e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				handleError(HttpError.HTTP_IO_ERR, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private void handleResult(String result) {
		if (result == null) {
			handleError(HttpError.HTTP_NO_RESULT, "no data return");
			return;
		}

		// Parsed whether or not a listener waits, so the database writer always gets the parsed
		// object.
		if (mTaskEntity.parser != null) {
			// outObject is set before the result message is sent, so the listener reads the parsed
			// value.
			mTaskEntity.outObject = mTaskEntity.parser.parseInBackground(result);
		} else {
			mTaskEntity.outObject = result;
		}

		if (mTaskEntity.listener != null) {
			mHandler.obtainMessage(MSG_RESULT).sendToTarget();
		}
		// A parse that yields null skips the database write.
		if (mTaskEntity.parser != null && mTaskEntity.outObject != null) {
			// With no explicit key, the base URL is used as the database key.
			String key = mTaskEntity.key == null ? mTaskEntity.baseUrl : mTaskEntity.key;
			mTaskEntity.parser.writeDbInBackground(key, result, mTaskEntity.outObject);
		}
	}

	private void handleError(int errorCode, String message) {
		// without a task entity there is nobody to report the error to
		if (mTaskEntity == null) {
			return;
		}
		mTaskEntity.errorMsg = new HttpError(errorCode, message);
		mHandler.obtainMessage(MSG_ERROR).sendToTarget();
	}

	// delivers results and errors to the task's listener
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				if (mTaskEntity.listener != null) {
					mTaskEntity.listener.onError(mTaskEntity);
				}
				break;

			case MSG_RESULT:
				if (mTaskEntity.listener != null) {
					mTaskEntity.listener.onResult(mTaskEntity);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof TaskRunnable) {
			// Equality rests on hashCode alone, and hashCode is not overridden here.
			if (hashCode() == obj.hashCode()) {
				return true;
			}
		}
		return false;
	}
}
