/*
 * An empty click handler for the screen-off time dialog's cancel button; the stored time and the
 * result flags stay as they were.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

final class ScreenOffCancelListener implements DialogInterface.OnClickListener {
    final ReadSettingActivity activity;
    
    ScreenOffCancelListener(ReadSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {}

}
