/*
 * An empty click handler for the flipper mode dialog's cancel button, so cancelling changes no
 * setting and no result flag.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

final class FlipperModeCancelListener implements DialogInterface.OnClickListener {
    final ReadSettingActivity activity;
    
    FlipperModeCancelListener(ReadSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {}
}
