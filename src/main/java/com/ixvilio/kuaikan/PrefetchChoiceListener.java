/*
 * Handles a tap on a prefetch option: the listener closes the dialog, hides the reader menu, then
 * stores the tapped index as the prefetch mode.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

import com.ixvilio.kuaikan.settings.PrefetchSettings;

final class PrefetchChoiceListener implements DialogInterface.OnClickListener {
	final ReadActivity activity;
	
	PrefetchChoiceListener(ReadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.hideMenu();
		PrefetchSettings.setMode(which);
	}
}
