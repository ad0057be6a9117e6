/*
 * Handles the dialog's negative button: it dismisses the dialog, and only when finishAfter is true
 * does it also close the reader activity.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

final class AddBookCancelListener implements DialogInterface.OnClickListener {
	final ReadActivity activity;
	private final boolean finishAfter;
	
	AddBookCancelListener(ReadActivity activity, boolean finishAfter) {
		this.activity = activity;
		this.finishAfter = finishAfter;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishAfter)
			activity.finish();
	}
}
