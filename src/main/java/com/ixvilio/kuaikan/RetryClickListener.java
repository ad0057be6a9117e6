package com.ixvilio.kuaikan;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	final ReadActivity activity;
	
	RetryClickListener(ReadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		// Calls showLoadingBar, then loads the current chapter at the saved offset again.
		activity.showLoadingBar();
		activity.loadPage(activity.bookInfo.serialId, activity.bookInfo.readOffset);
	}
}
