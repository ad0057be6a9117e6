/*
 * Applies the screen-off time picked in the single-choice dialog. It stores and saves the index,
 * refreshes the label, ORs flag 16 into the activity result, then dismisses the dialog.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

import com.ixvilio.kuaikan.settings.ScreenOffSettings;

final class ScreenOffTimeListener implements DialogInterface.OnClickListener {
    final ReadSettingActivity activity;
    
    ScreenOffTimeListener(ReadSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index, in the order of the screen_off_time_labels array.
        ScreenOffSettings.setTimeIndex(which);
        ScreenOffSettings.save();
        activity.screenCloseTimeText
        .setText(ScreenOffSettings.getTimeLabel());
        activity.addResultFlag(16);
        dialog.dismiss();
    }
}
