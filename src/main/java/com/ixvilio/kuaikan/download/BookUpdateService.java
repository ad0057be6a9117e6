/*
 * Checks shelf books for new chapters in repeating rounds. onCreate posts message 0 to
 * UpdateHandler, which sends one detail request per book and tracks each request in pendingTasks.
 * UpdateResultListener removes each finished request, and once none remain it schedules the next
 * round after updateInterval.
 */
package com.ixvilio.kuaikan.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.libs.http.TaskEntity;

import java.util.HashMap;

public class BookUpdateService extends Service {
    private static final String TAG = BookUpdateService.class.getName();

    /**
     * Delay between rounds in milliseconds: 30 minutes, or 1,800,000 ms.
     */
    int updateInterval = 30 * 60 * 1000;

    HashMap<Integer, ShelfBookEntity> pendingTasks = null;

    Handler handler = new UpdateHandler(this);

    TaskEntity.OnResultListener resultListener = new UpdateResultListener(this);

    @Override
    public void onCreate() {
	super.onCreate();

	handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();

	// The next round is not due any more; onCreate starts the rounds again.
	handler.removeMessages(0);
    }

    @Override
    public IBinder onBind(Intent intent) {

	return null;
    }

}
