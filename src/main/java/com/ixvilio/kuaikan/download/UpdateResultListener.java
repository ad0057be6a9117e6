/*
 * Handles replies to the update detail requests. Each reply removes its book from pendingTasks by
 * task id. When the remote serialNum is larger than the stored one, the latest-chapter fields are
 * copied onto the shelf entry and a download may start. The entry is then saved, a notification
 * may be posted, and an UPDATE_BOOK broadcast is sent. onResult and onError follow the same steps.
 * The reply that empties pendingTasks schedules the next round after updateInterval.
 */
package com.ixvilio.kuaikan.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.entity.BookDetail;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.framework.MainActivity;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.util.ConnectionUtil;
import com.ixvilio.libs.util.LogUtil;

import android.support.v4.app.NotificationCompat;

final class UpdateResultListener implements TaskEntity.OnResultListener {
    final BookUpdateService service;

    UpdateResultListener(BookUpdateService service) {
	this.service = service;
    }

    @Override
    public final void onResult(TaskEntity entry) {
	if (entry != null && entry.outObject != null) {

	    BookDetail book = (BookDetail) entry.outObject;
	    ShelfBookEntity item = service.pendingTasks.remove(entry.taskId);

	    // Only a larger remote serialNum counts as an update; skip is the number of new chapters, e.g. 12
	    // - 9 = 3.
	    int skip = book.serialNum - item.serialNum;
	    if (skip > 0) {// update
		item.serialNum = book.serialNum;
		item.lastSerialId = book.lastSerialId;
		item.lastSerialName = book.lastSerialName;
		item.lastUpdateTime = book.lastUpdateTime;

		// Download starts only when cacheType is 4 and network type is 1.
		if (item.cacheType == 4 && ConnectionUtil.getNetworkType() == 1) {
		    BookDownloadService.startDownload(item.resourceId, item.resourceName, 
			    item.cacheLastChapterId, item.serialNum);
		}

		// Saved after the fields are copied, so the stored entry holds the new serialNum used in
		// the next round's comparison.
		BookShelfTable.getInstance().updateData(item.resourceId, item.toJson().toString());

		// notify
		this.sendNotify(book, skip);

		// send update book broadcast
		this.sendUpdateBroadcast(book);
	    }
	}

	// Also removes replies that carried no outObject, so every reply counts toward emptying the
	// map.
	if (entry != null) {
	    service.pendingTasks.remove(entry.taskId);
	}

	// Only the last reply of a round reaches an empty map and posts the next round.
	if (service.pendingTasks.isEmpty()) {

	    service.handler.sendEmptyMessageDelayed(0, service.updateInterval);
	}
    }

    private void sendNotify(BookDetail data, int skip) {
	String bookID = data.resourceId;
	String bookName = data.resourceName;
	String chapterName = data.lastSerialName;

	// Posts only when the preference enable_update_notify is 1; any other value skips the
	// notification.
	String isLastNotify = AppPreferences.getInstance().getInt("enable_update_notify") == 1 ? 
		"1" : "0";
	if (isLastNotify.equals("1")) {
	    Context context = service.getApplicationContext();

	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    int icon = R.drawable.notify_icon;
	    int iconLevel = 1;
	    String contentText = new StringBuilder("最新章：").append(chapterName).toString();
	    int contentIcon = R.drawable.icon;

	    String title = bookName;
	    // Ticker text, for example "BookName 更新3章" when skip is 3.
	    CharSequence notifyText = new StringBuilder(String.valueOf(bookName)).append(" 更新")
		    .append(skip).append("章").toString();
	    long when = System.currentTimeMillis();
	    int flags = Notification.FLAG_AUTO_CANCEL;

	    Intent i = null;
	    try {
		i = new Intent(context, Class.forName(MainActivity.class.getName()));
	    } catch (ClassNotFoundException e) {
		e.printStackTrace();

		return;
	    }

	    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    // Request code 0 with an identical intent means every book's notification resolves to the
	    // same PendingIntent.
	    PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

	    builder.setContentTitle(title).setContentText(contentText)
		    .setSmallIcon(contentIcon).setWhen(when);

	    // The builder's small icon is then replaced by notify_icon, and the ticker, intent and
	    // auto-cancel flag are set directly on the Notification.
	    Notification n = builder.getNotification();
	    n.iconLevel = iconLevel;
	    n.icon = icon;

	    n.tickerText = notifyText;
	    n.contentIntent = pi;
	    n.flags |= flags;

	    // The numeric resource id is the notification id, so a later update for the same book
	    // replaces its earlier notification.
	    int id = Integer.parseInt(bookID);
	    nm.notify(id, n);
	}
    }

    private void sendUpdateBroadcast(BookDetail data) {
	String resId = data.resourceId;
	int serialNum = data.serialNum;

	Intent intent = new Intent();

	// Receivers get the resource id and the new chapter count under the keys resourceid and
	// serialnum.
	intent.setAction("com.ixvilio.kuaikan.action.UPDATE_BOOK");
	intent.putExtra("resourceid", resId);
	intent.putExtra("serialnum", serialNum);

	service.sendBroadcast(intent);
    }

    @Override
    public final void onError(TaskEntity entry) {
	LogUtil.d(entry.errorMsg.getErrorMsg());

	if (entry != null && entry.outObject != null) {

	    BookDetail book = (BookDetail) entry.outObject;
	    ShelfBookEntity item = service.pendingTasks.remove(entry.taskId);

	    // Same rule as onResult: only a larger remote serialNum updates, downloads, notifies and
	    // broadcasts.
	    int skip = book.serialNum - item.serialNum;
	    if (skip > 0) {
		item.serialNum = book.serialNum;
		item.lastSerialId = book.lastSerialId;
		item.lastSerialName = book.lastSerialName;
		item.lastUpdateTime = book.lastUpdateTime;

		if (item.cacheType == 4 && ConnectionUtil.getNetworkType() == 1) {
		    BookDownloadService.startDownload(item.resourceId, item.resourceName, 
			    item.cacheLastChapterId, item.serialNum);
		}

		BookShelfTable.getInstance().updateData(item.resourceId, item.toJson().toString());

		// notify
		this.sendNotify(book, skip);

		// send update book broadcast
		this.sendUpdateBroadcast(book);
	    }
	}

	if (entry != null) {
	    service.pendingTasks.remove(entry.taskId);
	}

	if (service.pendingTasks.isEmpty()) {

	    service.handler.sendEmptyMessageDelayed(0, service.updateInterval);
	}
    }

}
