/*
 * Any touch on the guide overlay hides it; returning true consumes the event, so the touch does
 * not reach views underneath.
 */
package com.ixvilio.kuaikan;

import android.view.MotionEvent;
import android.view.View;

final class GuideTouchListener implements View.OnTouchListener {
	final ReadActivity activity;
	
	GuideTouchListener(ReadActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		view.setVisibility(View.GONE);
		return true;
	}
}
