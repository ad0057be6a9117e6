/*
 * Runs once a cache clear has finished. It refreshes the settings page's size label, builds a
 * toast message, hides the loading dialog and shows the toast.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.util.LoadingDialog;
import com.ixvilio.libs.util.DirectoryUtil;

final class ClearCacheHandler extends Handler {

    final ClearCacheCallback owner;

    ClearCacheHandler(ClearCacheCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void handleMessage(Message msg) {
    	this.owner.owner.updateCacheSize();
    	String szMsg = "";
        // With a writable SD card, the message appends the card's free space in place of %d in the
        // cache-size template. Without one, a fixed hint is used instead.
        if (DirectoryUtil.canWriteSdcard()) {
            long size = DirectoryUtil.getSdcardRemainSize();
            String temp = this.owner.owner
                    .getString(R.string.txt_cache_size);
            szMsg = this.owner.owner
                    .getString(R.string.toast_clear_cache_sd_hint)
                    + temp.replace("%d",
                    size+""
                    );
        }else{
            szMsg = this.owner.owner
                    .getString(R.string.toast_clear_cache_hint);
        }
        // The loading dialog shown by ConfirmClearListener is closed here, so it stays up until
        // the clear has finished.
        LoadingDialog.hide();
        Toast.makeText(this.owner.owner.getActivity(), szMsg, Toast.LENGTH_SHORT)
                .show();
        super.handleMessage(msg);
    }
}
