/*
 * Passes download and update broadcasts on to the bookshelf fragment. A DOWNLOAD_BOOK intent
 * counts only when its status extra equals finish, ignoring case; it then passes the resource id
 * and the last cached chapter id. An UPDATE_BOOK intent passes the resource id and the serial
 * number.
 */
package com.ixvilio.kuaikan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadReceiver extends BroadcastReceiver {

   final BookManageFragment owner;

    DownloadReceiver(BookManageFragment hostFragment) {
        this.owner = hostFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.ixvilio.kuaikan.action.DOWNLOAD_BOOK")) {
            if (intent.getStringExtra("status").equalsIgnoreCase("finish")) {
                String resId = intent.getStringExtra("resourceid");
                // When an int extra is missing, it falls back to 1, here and for serialnum below.
                int lastCacheNum = intent.getIntExtra("cache_last_chapter_id", 1);
                this.owner.updateDownloadProgress(resId, lastCacheNum);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.ixvilio.kuaikan.action.UPDATE_BOOK")) {
            String resId = intent.getStringExtra("resourceid");
            int serialNum = intent.getIntExtra("serialnum", 1);
            this.owner.updateSerialNum(resId, serialNum);
        }
    }

}
