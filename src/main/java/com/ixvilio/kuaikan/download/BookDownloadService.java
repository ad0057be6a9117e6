/*
 * Downloads ranges of book chapters in a background service, one book at a time, and reports
 * progress through a notification and broadcasts. Static helpers send start intents with action 1
 * (download), 2 (prefetch) or 3 (cancel all). onStartCommand queues a ChapterTask on waitingList.
 * DownloadThread moves one task at a time into downloadingList and requests its chapters one after
 * another, each result triggering the next request. waitingList is both the queue lock and the
 * wait/notify monitor between the threads. When both lists are empty after a wakeup, the thread
 * stops the service with the last start id.
 */
package com.ixvilio.kuaikan.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookContentTable;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.entity.BookChapter;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.entity.parser.ChapterRequestParser;
import com.ixvilio.kuaikan.framework.MainActivity;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.ContextUtil;
import com.ixvilio.libs.util.LogUtil;

import java.util.ArrayList;

/**
 * 文件名：BookDownloadService.java 书籍下载服务类
 */

public class BookDownloadService extends Service {
	private static final String LOG_TAG = BookDownloadService.class.getName();

	// 下载列表
	private ArrayList<ChapterTask> downloadingList = null;

	// 等待列表
	private ArrayList<ChapterTask> waitingList = null;

	/**
	 * Set by an action 3 command and cleared by every other command. It is checked only in
	 * onChapterFetched, so a cancel takes effect when the next chapter arrives.
	 */
	private boolean cancelRequested = false;

	// The id of the last start command handled, so an idle stop spares a newer one
	private volatile int lastStartId = 0;

	/**
	 * One notification object shared by all books, posted under an id parsed from the book id, so
	 * the book id must be a decimal integer.
	 */
	private Notification notification = null;

	private NotificationManager notificationManager = null;

	private RemoteViews remoteViews = null;

	/**
	 * 功能描述：开启下载
	 */
	public static void startDownload(String bookId, String bookName, int startChapter, int endChapter) {
		enqueue(bookId, bookName, startChapter, endChapter, 1);
	}

	public static void startPrefetch(String bookId, String bookName, int startChapter, int endChapter) {
		enqueue(bookId, bookName, startChapter, endChapter, 2);
	}

	/**
	 * serialid carries the first chapter and serialnum the last, inclusive.
	 */
	private static void enqueue(String bookId, String bookName, int startChapter, int endChapter, int action) {
		Intent itt = new Intent(ContextUtil.getAppContext(), BookDownloadService.class);
		itt.putExtra("resourceid", bookId);
		itt.putExtra("resourcename", bookName);
		itt.putExtra("serialid", startChapter);
		itt.putExtra("serialnum", endChapter);
		itt.putExtra("action", action);
		ContextUtil.getAppContext().startService(itt);
	}

	/**
	 * 功能描述：停止所有下载
	 */
	public static void cancelAll() {
		// Goes through onStartCommand like a start, so it also creates the service if it was not
		// running.
		Intent itt = new Intent(ContextUtil.getAppContext(), BookDownloadService.class);
		itt.putExtra("action", 3);
		ContextUtil.getAppContext().startService(itt);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Intent notificationIntent;
		try {
			notificationIntent = new Intent(this, Class.forName(MainActivity.class.getName()));
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			notificationIntent = new Intent();
		}
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The builder only supplies a base notification; the content view, icons, intent and
		// auto-cancel flag are then set directly on its fields.
		notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon).getNotification();

		remoteViews = new RemoteViews(getPackageName(), R.layout.layout_remote_views);
		notification.contentView = remoteViews;
		notification.iconLevel = 1;
		notification.icon = R.drawable.notify_icon;
		notification.contentIntent = contentItent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 初始化列表变量
		downloadingList = new ArrayList<ChapterTask>();
		waitingList = new ArrayList<ChapterTask>();
		// Started once per service instance; all task processing runs on this thread and its
		// request callbacks.
		new DownloadThread().start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		downloadingList = null;
		waitingList = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every command, a new download included, clears a pending cancel before its action is
		// read.
		cancelRequested = false;
		if (intent != null) {
			// 1: 下载, 2: 预取, 3: 取消全部
			final int action = intent.getIntExtra("action", -1);
			if (action == 3) {
				cancelRequested = true;
			}
			else {
				String bookId = intent.getStringExtra("resourceid");
				// Missing chapter extras default to 0; the download thread raises a start of 0 or
				// less to 1.
				int endChapter = intent.getIntExtra("serialnum", 0);
				int startChapter = intent.getIntExtra("serialid", 0);
				String bookName = intent.getStringExtra("resourcename");
				ChapterTask task = new ChapterTask(bookId, bookName, startChapter, endChapter, action);
				// Added under the lock that the download thread takes items and waits under.
				synchronized (waitingList) {
					waitingList.add(task);
					waitingList.notify();
				}
			}
		}
		// Recorded after the task is queued, so the thread's idle stop with this id cannot drop
		// the task just added.
		lastStartId = startId;
		// The default return keeps the service sticky; after a restart the system may deliver a
		// null intent, which the null check above passes over.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 功能描述：按状态更新通知栏提示 (1: 开始, 2: 完成, 4: 停止, 其它: 出错), 预取任务不显示
	 */
	private void notifyStatus(int status, ChapterTask task) {
		// Prefetch tasks never touch the notification. Only status 1 resets the views, showing
		// start chapter over end chapter with an empty bar. Other statuses change only the ticker,
		// so the views keep the progress they last showed.
		if (task.action != 2) {
			String statusString;
			if (status == 1) {
				remoteViews.setTextViewText(R.id.content_view_text1, task.bookName);
				remoteViews.setTextViewText(
						R.id.content_view_progress_tips,
						"已下载：" + task.startChapter + "/" + task.endChapter + "章");
				remoteViews.setProgressBar(R.id.content_view_progress, 100, 0, false);
				statusString = getString(R.string.notify_downloading_start);
			}
			else {
				statusString = status == 2 ? getString(R.string.notify_download_finish)
						: status == 4 ? getString(R.string.notify_download_stop)
								: getString(R.string.notify_download_error);
			}

			notification.tickerText = task.bookName + statusString;
			int notificationId = Integer.parseInt(task.bookId);
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Runs the scheduling loop and also listens for its own chapter requests, so onResult and
	 * onError run on whatever thread TaskExecutor delivers callbacks on.
	 */
	private final class DownloadThread extends Thread implements TaskEntity.OnResultListener {
		/**
		 * The task being fetched; the loop sets it and the callbacks advance it.
		 */
		private ChapterTask currentTask = null;

		@Override
		public final void run() {
			for (;;) {
				LogUtil.d(LOG_TAG, "wait list=" + waitingList.size() + ", download list=" + downloadingList.size());
				// A new task starts only when nothing is downloading, so books are fetched
				// strictly one after another.
				if (!waitingList.isEmpty() && downloadingList.isEmpty()) {
					ChapterTask task = null;
					synchronized (waitingList) {
						// The head moves to downloadingList under the same lock that
						// onStartCommand adds under.
						task = waitingList.get(0);
						if (task != null) {
							downloadingList.add(task);
						}
						waitingList.remove(0);
					}
					if (task != null) {
						currentTask = task;
						if (currentTask != null) {
							// Only full downloads cache the catalog for the range; prefetch skips
							// this step.
							if (currentTask.action == 1) {
								CatalogManager.getInstance().cacheCatalog(currentTask.bookId, currentTask.startChapter,
										currentTask.endChapter);
							}
							// A range whose start is past its end finishes at once with status 2
							// and is cleared from downloadingList below.
							if (currentTask.startChapter <= currentTask.endChapter) {
								LogUtil.d(LOG_TAG, "start download book id=" + currentTask.bookId + ",start="
										+ currentTask.startChapter + ", end=" + currentTask.endChapter);
								notifyStatus(1, currentTask);

								// The raise to 1 comes after the range check, so a 0..0 task
								// passes, becomes 1..0, and downloadChapters completes it without
								// a request.
								if (currentTask.startChapter <= 0) {
									currentTask.startChapter = 1;
								}
								downloadChapters(currentTask.bookId, currentTask.startChapter);
								// Returns to the loop while the chapters download; downloadingList
								// stays non-empty, so the loop waits until a callback clears it
								// and notifies.
								continue;
							}
							else {
								notifyStatus(2, task);
							}
						}
						if (downloadingList != null) {
							LogUtil.d(LOG_TAG, "end download book id=" + downloadingList.get(0).bookId);
							downloadingList.clear();
							if (waitingList != null) {
								synchronized (waitingList) {
									waitingList.notify();
								}
							}
						}
					}
					continue;
				}
				try {
					synchronized (waitingList) {
						// Woken by onStartCommand or after a task ends; if both lists are then
						// empty, the service stops and this thread exits. The lists are checked
						// under the lock, so a notify sent before this wait is not missed.
						if (waitingList.isEmpty() || !downloadingList.isEmpty()) {
							waitingList.wait();
						}
					}
					// A start command handled after startId was read keeps the service running.
					int startId = lastStartId;
					// stopSelfResult stops only if startId is still the latest start; when a newer
					// command has arrived it returns false and the loop goes on to that task.
					if (waitingList.isEmpty() && downloadingList.isEmpty() && stopSelfResult(startId)) {
						return;
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop continues.
					e.printStackTrace();
				}
			}
		}

		/**
		 * Skips chapters already on disk, then requests the first missing one. Each result reaches
		 * onChapterFetched, which calls back here for the next chapter. For example, range 5..8
		 * with 5 and 6 cached moves the start to 7 and requests 7. The loop stops before
		 * endChapter, so the last chapter is requested even when cached.
		 */
		private void downloadChapters(String bookId, int startChapter) {
			// 跳过已缓存的章节
			for (int cId = startChapter; cId < currentTask.endChapter; cId++) {
				if (DiskBookCache.getInstance().hasChapter(bookId, cId)) {
					LogUtil.d(LOG_TAG, "从缓存取数据, bookId=" + bookId + ", chapterid=" + cId);
					startChapter = cId + 1;
					continue;
				}
				break;
			}

			// Reached only when the start already lies past the end, as with the 1..0 case; it
			// completes through onChapterFetched.
			if (startChapter > currentTask.endChapter) {
				onChapterFetched(startChapter);
			}
			else {
				TaskEntity taskEntity = TaskExecutor.getTaskEntity(
						ApiUrls.buildUrl(15) + "&resourceid=" + bookId + "&serialid="
								+ startChapter, this, ChapterRequestParser.getInstance(BookContentTable.getInstance()));
				// The key keeps the requested chapter, so onResult can still advance when the
				// response has no parsed chapter.
				taskEntity.key = String.valueOf(startChapter);
				TaskExecutor.putDownload(taskEntity);
			}
		}

		@Override
		public final void onResult(TaskEntity taskEntity) {
			if (taskEntity != null && taskEntity.outObject != null) {
				// The parsed chapter's serialId, not the key, sets the next chapter.
				onChapterFetched(((BookChapter) taskEntity.outObject).serialId);
			}
			else {
				// With no parsed chapter, the requested number counts as fetched, so the download
				// moves past it.
				int cId = Integer.parseInt(taskEntity.key);
				onChapterFetched(cId);
			}
		}

		/**
		 * Records chapterId as reached. It then stops on a pending cancel, requests the next
		 * chapter, or finishes once chapterId reaches endChapter.
		 */
		private void onChapterFetched(int chapterId) {
			// Prefetch broadcasts each chapter reported here, before the cancel and completion
			// checks.
			if (currentTask.action == 2) {
				Intent intent = new Intent();
				intent.setAction("com.ixvilio.kuaikan.action.PREFETCH_BOOK");
				intent.putExtra("serialid", chapterId);
				sendBroadcast(intent);
			}

			currentTask.startChapter = chapterId;

			if (chapterId < currentTask.endChapter) {
				// Percent of the end chapter, not of the range: chapter 30 with end 120 gives 25
				// even when the task began at 20.
				float per = 100.0F * ((float) chapterId / currentTask.endChapter);
				// A cancel saves the current chapter as cacheLastChapterId and clears every queued
				// task, so all pending books are dropped along with this one.
				if (cancelRequested) {

					// 通知栏显示停止状态和当前进度
					if (currentTask.action != 2) {
						remoteViews.setTextViewText(R.id.content_view_text1, currentTask.bookName);
						remoteViews.setTextViewText(R.id.content_view_progress_tips,
								getString(R.string.notify_download_stop));
						remoteViews.setProgressBar(R.id.content_view_progress, 100, (int) per, false);
						int notificationId = Integer.parseInt(currentTask.bookId);
						notificationManager.notify(notificationId, notification);
					}

					// 保存下载进度到书架
					{
						ShelfBookEntity book = BookShelfTable.getInstance().getBook(currentTask.bookId);
						if (book != null) {
							book.cacheLastChapterId = currentTask.startChapter;
							if (currentTask.action == 1) {
								// Only full downloads set cacheType; prefetch saves the chapter
								// and leaves the type.
								book.cacheType = 4;
							}
							BookShelfTable.getInstance().updateData(currentTask.bookId, book.toJson().toString());
						}
						notifyStatus(4, currentTask);
						if (waitingList != null) {
							waitingList.clear();

							// 通知下载调度可继续操作
							synchronized (waitingList) {
								waitingList.notify();
							}
						}
					}

					if (downloadingList != null) {
						LogUtil.d(LOG_TAG, "end download book id=" + downloadingList.get(0).bookId);
						downloadingList.clear();

						if (waitingList != null) {
							// 通知下载调度可继续操作
							synchronized (waitingList) {
								waitingList.notify();
							}
						}
					}
				}
				else {

					// The views are refreshed only on chapter numbers that are multiples of 10,
					// such as 10, 20 and 30.
					if (currentTask.startChapter % 10 == 0) {
						if (currentTask.action != 2) {
							remoteViews.setTextViewText(R.id.content_view_text1, currentTask.bookName);
							remoteViews.setTextViewText(
									R.id.content_view_progress_tips,
									"已下载：" + currentTask.startChapter + "/" + currentTask.endChapter + "章");
							remoteViews.setProgressBar(R.id.content_view_progress, 100, (int) per, false);
							int notificationId = Integer.parseInt(currentTask.bookId);
							notificationManager.notify(notificationId, notification);
						}
					}

					// The pre-increment passes the next chapter; this call chain through the
					// request callback is what walks the range.
					downloadChapters(currentTask.bookId, ++chapterId);
				}
			}
			else {

				// 保存下载进度到书架
				{
					// Completion: chapterId reached endChapter, which makes endChapter inclusive,
					// and it is saved as the last cached chapter.
					ShelfBookEntity book = BookShelfTable.getInstance().getBook(currentTask.bookId);
					if (book != null) {
						book.cacheLastChapterId = currentTask.startChapter;
						if (currentTask.action == 1) {
							book.cacheType = 4;
						}
						BookShelfTable.getInstance().updateData(currentTask.bookId, book.toJson().toString());
					}
				}

				// 通知栏显示完成状态

				if (currentTask.action != 2) {
					remoteViews.setTextViewText(R.id.content_view_text1, currentTask.bookName);
					remoteViews.setTextViewText(R.id.content_view_progress_tips,
							getString(R.string.notify_download_finish));
					remoteViews.setProgressBar(R.id.content_view_progress, 100, 100, false);
					int notificationId = Integer.parseInt(currentTask.bookId);
					notificationManager.notify(notificationId, notification);
				}


				if (currentTask.action != 2) {
					String statusString = getString(R.string.notify_download_finish);

					// The ticker is set after the first post, so the finished ticker appears only
					// with this second post to the same id.
					notification.tickerText = currentTask.bookName + statusString;
					int notificationId = Integer.parseInt(currentTask.bookId);
					notificationManager.notify(notificationId, notification);

				}

				if (currentTask.action != 2) {
					// Sent for download tasks only, with the last cached chapter and status
					// "finish".
					Intent intent = new Intent();
					intent.setAction("com.ixvilio.kuaikan.action.DOWNLOAD_BOOK");
					intent.putExtra("resourceid", currentTask.bookId);
					intent.putExtra("cache_last_chapter_id", currentTask.startChapter);
					intent.putExtra("status", "finish");
					sendBroadcast(intent);
				}

				// Cleared before downloadingList; emptying that list and notifying lets the loop
				// take the next task.
				currentTask = null;

				if (downloadingList != null) {
					LogUtil.d(LOG_TAG, "end download book id=" + downloadingList.get(0).bookId);
					downloadingList.clear();

					if (waitingList != null) {
						// 通知下载调度可继续操作
						synchronized (waitingList) {
							waitingList.notify();
						}
					}
				}
			}
		}

		@Override
		public final void onError(TaskEntity taskEntity) {
			// An error ends the whole book. Progress up to the last reached chapter is saved, and
			// an error broadcast is sent for downloads and prefetches alike. The loop is then
			// woken to move on, and the failed chapter is not retried.
			LogUtil.d(taskEntity.errorMsg.getErrorMsg() + "book=" + currentTask.bookName + ",chapterid="
					+ currentTask.startChapter);
			{
				ShelfBookEntity book = BookShelfTable.getInstance().getBook(currentTask.bookId);
				if (book != null) {
					book.cacheLastChapterId = currentTask.startChapter;
					if (currentTask.action == 1) {
						book.cacheType = 4;
					}
					BookShelfTable.getInstance().updateData(currentTask.bookId, book.toJson().toString());
				}
			}

			if (currentTask.action != 2) {
				String statusString = getString(R.string.notify_download_error);

				notification.tickerText = currentTask.bookName + statusString;
				int notificationId = Integer.parseInt(currentTask.bookId);
				notificationManager.notify(notificationId, notification);

			}

			{
				Intent intent = new Intent();
				intent.setAction("com.ixvilio.kuaikan.action.DOWNLOAD_BOOK");
				intent.putExtra("resourceid", currentTask.bookId);
				intent.putExtra("cache_last_chapter_id", currentTask.startChapter);
				intent.putExtra("status", "error");
				sendBroadcast(intent);
			}

			if (downloadingList != null) {
				LogUtil.d(LOG_TAG, "end download book id=" + downloadingList.get(0).bookId);
				downloadingList.clear();

				if (waitingList != null) {
					// 通知下载调度可继续操作
					synchronized (waitingList) {
						waitingList.notify();
					}
				}
			}
		}
	}

	/**
	 * One queued range. startChapter advances as chapters arrive, so after a stop or an error it
	 * holds the last chapter reached; endChapter is inclusive.
	 */
	final class ChapterTask {
		public int startChapter;
		public int endChapter;
		public String bookId;
		public String bookName;
		// 1: 下载, 2: 预取
		public int action;

		public ChapterTask(String bookId, String bookName, int startChapterId, int endChapterId, int action) {
			this.bookId = bookId;
			this.bookName = bookName;
			this.startChapter = startChapterId;
			this.endChapter = endChapterId;
			this.action = action;
		}

	}
}
