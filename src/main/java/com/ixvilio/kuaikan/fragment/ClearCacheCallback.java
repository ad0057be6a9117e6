/*
 * Turns the disk cache's clear-finished callback into an empty message on a ClearCacheHandler,
 * which does the follow-up screen work.
 */
package com.ixvilio.kuaikan.fragment;

import android.os.Handler;

import com.ixvilio.kuaikan.data.DiskBookCache;

final class ClearCacheCallback
        implements DiskBookCache.ClearCallback {

    final SettingFragment owner;

    Handler handler;

    ClearCacheCallback(SettingFragment hostFragment) {
        this.owner = hostFragment;
        // A Handler built without a looper binds to the constructing thread's looper, so messages
        // are handled on that thread.
        this.handler = new ClearCacheHandler(this);
    }

    @Override
    public final void onCleared() {
        this.handler.sendEmptyMessage(0);
    }
}
