/*
 * Handles the confirm button of the add-to-shelf dialog. It sets bookInfo.isReadRecord to 1, sets
 * result code 16 and shows a toast. It then either closes the reader or moves on to the prefetch
 * setting dialog.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;
import android.widget.Toast;

final class AddBookConfirmListener implements DialogInterface.OnClickListener {
	final ReadActivity activity;
	private final boolean finishAfter;
	
	AddBookConfirmListener(ReadActivity activity, boolean finishAfter) {
		this.activity = activity;
		this.finishAfter = finishAfter;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.bookInfo.isReadRecord = 1;
		// The result is set before any finish() below, so the calling activity receives it.
		activity.setResult(16);
		Toast.makeText(activity, R.string.toast_add_book_shelf_ok, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
		if (finishAfter) {
			activity.finish();
		}else{
			activity.showPrefetchSetting();
		}
	}
}
