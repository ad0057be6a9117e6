package com.ixvilio.kuaikan;

import android.content.DialogInterface;

final class PrefetchCancelListener implements DialogInterface.OnClickListener {
	final ReadActivity activity;
	
	PrefetchCancelListener(ReadActivity arg0) {
		activity = arg0;
	}

	/**
	 * Only hides the menu. The prefetch mode stays as it was.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.hideMenu();
	}
}
