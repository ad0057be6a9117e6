/*
 * Applies the page-flip mode picked in the single-choice dialog. It stores and saves the mode,
 * refreshes the label on the settings screen and ORs flag 8 into the activity result.
 */
package com.ixvilio.kuaikan;

import android.content.DialogInterface;

import com.ixvilio.kuaikan.settings.FlipperModeSettings;

final class FlipperModeListener implements DialogInterface.OnClickListener {
    final ReadSettingActivity activity;
    
    FlipperModeListener(ReadSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the tapped row's index, in the order of the read_flipper_mode_labels array.
        FlipperModeSettings.setMode(which);
        FlipperModeSettings.save();
        activity.flipperModeText
        .setText(FlipperModeSettings.getModeLabel());
        activity.addResultFlag(8);
    }
}
