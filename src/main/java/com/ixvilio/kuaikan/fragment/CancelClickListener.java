/*
 * Negative-button listener for the clear-cache dialog; its onClick is empty, so the button only
 * dismisses the dialog.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;
    CancelClickListener(SettingFragment settingFragment) {
    	this.owner = settingFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
