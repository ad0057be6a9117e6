/*
 * Stand-in for the Umeng feedback SDK. Instead of the feedback screen it logs the request.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "UmengStandIn";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity from " + context.getClass().getName());
	}
}
