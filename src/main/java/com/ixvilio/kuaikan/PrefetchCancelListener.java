/*
 * The prefetch dialog's cancel button only hides the reader menu; this listener does not call
 * dismiss itself.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

final class PrefetchCancelListener implements DialogInterface.OnClickListener {
	final ReadActivity activity;
	
	PrefetchCancelListener(ReadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.hideMenu();
	}
}
