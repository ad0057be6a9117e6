/*
 * Positive-button listener for the clear-cache dialog. It shows a loading dialog, then asks
 * DiskBookCache to clear itself, with a ClearCacheCallback that later hides the dialog and reports
 * the result.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.DialogInterface;

import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.util.LoadingDialog;

final class ConfirmClearListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;
    ConfirmClearListener(SettingFragment settingFragment) {
    	this.owner = settingFragment;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoadingDialog.show(this.owner.getActivity(),"清理中...");
        DiskBookCache.getInstance().clear(new ClearCacheCallback(this.owner));
    }
}
