/*
 * Reacts to three system broadcasts. On boot it starts BookUpdateService. On a connectivity change
 * it refreshes the remote config, but only while connected. On a time change it only logs.
 */
package com.ixvilio.kuaikan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvilio.kuaikan.config.RemoteConfig;
import com.ixvilio.kuaikan.download.BookUpdateService;
import com.ixvilio.libs.util.ConnectionUtil;
import com.ixvilio.libs.util.LogUtil;

/**
 * 
 * <p>Title: 重启接收器</p>
 * 1、监听网络变化<br>
 * 2、系统启动服务<br>
 * 3、时间改变<br>
 */
public class BootConnReceiver extends BroadcastReceiver {
	private static final String TAG = BootConnReceiver.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "receive:" + intent.getAction());
        // Actions are matched case-insensitively, and the first matching branch wins.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            Intent startIntent = new Intent(context.getApplicationContext(), BookUpdateService.class);
            context.startService(startIntent);
        }else if(intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Connectivity broadcasts also arrive when the network is lost, so this check skips
            // the config fetch while offline.
            if(ConnectionUtil.isConnected(context)) {
            	RemoteConfig.getInstance().startOnlineConfig();
            }
        }else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {
        	LogUtil.d(TAG, "---TIME_CHANGED!---");
        }
    }
}
