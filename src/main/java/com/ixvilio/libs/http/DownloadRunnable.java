/*
 * Runs one HTTP task on a worker thread. It checks the task and its URL, executes the request
 * through HttpManager's client, and routes the outcome to the task's listener. On success the
 * response is parsed when a parser is set, stored in outObject and reported through onResult. The
 * parser then writes it to the database. Failures record an HttpError on the task and call onError
 * when a listener is set.
 */
package com.ixvilio.libs.http;

import com.ixvilio.libs.util.LogUtil;
import com.ixvilio.libs.util.TextUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class DownloadRunnable implements Runnable {
	
	private final String TAG = DownloadRunnable.class.getSimpleName();
	private TaskEntity mTaskEntity = null;
	
	public DownloadRunnable(final TaskEntity task) {
		this.mTaskEntity = task;
	}
	
	public void run() {
		if (mTaskEntity == null) {
			// handleError returns at once for a null task, so only the log records this case.
			handleError(HttpError.HTTP_INVALID_ARGUMENT, "taskEntity is null");
			LogUtil.e(TAG, "Connect error, taskEntity is null");
			return;
		}
		
		if (!TextUtil.isValidUrl(mTaskEntity.baseUrl)) {
			LogUtil.e(TAG, "Connect error, invalid URL");
			handleError(HttpError.HTTP_INVALID_ARGUMENT, "invalid URL");
			return;
		}
		
		LogUtil.e(TAG, mTaskEntity.baseUrl);
		
		try {
			// The two checked exception types are mapped to distinct error codes, and no result is
			// handled in those cases.
			String result = HttpManager.getHttpClient().httpExecute(mTaskEntity);
			handleResult(result);
		} catch (ClientProtocolException clientProtocolException) {
			handleError(HttpError.HTTP_CLIENT_PROTOCOL_ERR, clientProtocolException.getMessage());
			clientProtocolException.printStackTrace();
			return;
		} catch (IOException ioException) {
			handleError(HttpError.HTTP_IO_ERR, ioException.getMessage());
			ioException.printStackTrace();
			return;
		}
	}
	
	private void handleResult(String result) {
		// A null response becomes HTTP_NO_RESULT rather than an empty result.
		if (result == null) {
			handleError(HttpError.HTTP_NO_RESULT, "no data return");
			return;
		}
		
		// Parsing runs whenever there is a parser, with or without a listener to receive it.
		if (mTaskEntity.parser != null) {
			mTaskEntity.outObject = mTaskEntity.parser.parseInBackground(result);
		} else {
			mTaskEntity.outObject = result;
		}
		
		if (mTaskEntity.listener != null) {
			mTaskEntity.listener.onResult(mTaskEntity);
		}
    	
		// The database write runs after the listener callback, and only for parsed, non-null
		// results. The key falls back to baseUrl, so a task with no key and URL u is stored under
		// u.
		if (mTaskEntity.parser != null && mTaskEntity.outObject != null) {
			String key;
			if (mTaskEntity.key == null) {
				key = mTaskEntity.baseUrl;
			} else {
				key = mTaskEntity.key;
			}
			mTaskEntity.parser.writeDbInBackground(key, result, mTaskEntity.outObject);
		}
	}
	
	private void handleError(int errorCode, String errorMsg) {
		// no task to report to
		if (mTaskEntity == null) {
			return;
		}
		mTaskEntity.errorMsg = new HttpError(errorCode, errorMsg);
		if (mTaskEntity.listener != null) {
			mTaskEntity.listener.onError(mTaskEntity);
		}
	}
	
	@Override
	public boolean equals(Object object) {
		if (object != null
				&& object instanceof DownloadRunnable) {
			return this.hashCode() == object.hashCode();
		}

		return false;
	}
	
}
