/*
 * A click on the view this listener is attached to closes the disclaimer activity.
 */
package com.ixvilio.kuaikan;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final MianzeActivity activity;
	
	BackClickListener(MianzeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
