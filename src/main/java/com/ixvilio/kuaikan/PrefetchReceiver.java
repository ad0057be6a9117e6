/*
 * Listens for the prefetch broadcast and copies its chapter id into the reader's
 * bookInfo.cacheLastChapterId; broadcasts with any other action are ignored.
 */
package com.ixvilio.kuaikan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PrefetchReceiver extends BroadcastReceiver {
	final ReadActivity activity;
	
	PrefetchReceiver(ReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		// The action is matched case-insensitively; an intent without an action would make
		// getAction() return null here.
		if(intent.getAction().equalsIgnoreCase("com.ixvilio.kuaikan.action.PREFETCH_BOOK")) {
			// If the extra is absent, the prefetch progress becomes 0.
			int serialId = intent.getIntExtra("serialid", 0);
			activity.bookInfo.cacheLastChapterId = serialId;
		}
	}
}
