/*
 * Drives the settings tab end to end through AppHost: the update-notify switch and the update
 * service that obeys it, sharing and feedback, the disclaimer and help screens, and cache clearing
 * with and without mounted external storage. Each test launches a fresh AppHost and steers it by
 * view names or visible texts. State set up through LocalServerApp chapter counts, AppPreferences
 * and the shelf table carries through a test's steps. Small helpers read back what the app left
 * behind: notification tickers, lines logged under the share log tag, the shown progress dialog
 * and view texts.
 */
package com.ixvilio.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvilio.kuaikan.data.BookContentTable;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.download.BookUpdateService;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.libs.util.DirectoryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 22-26: the settings tab and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Test
	public void updateNotifySwitchIsStoredAndHonouredByTheUpdateService() throws Exception {
		// The book has to be on the shelf first, or the update service has nothing to check after
		// the reboot.
		AppHost host = new AppHost().launch();
		host.click("书城").item("listview_book", 0).click("btn_addshelf").key(KeyEvent.KEYCODE_BACK);
		host.click("设置").click("cb_update_notify");
		assertEquals(1, AppPreferences.getInstance().getInt("enable_update_notify"));

		// The shelved book had 5 chapters, so a server count of 6 makes the update round report 6
		// - 5 = 1 new chapter, which is the ticker checked below.
		LocalServerApp.chapters(1001, 6);
		reboot(host);
		assertEquals("青云志异 更新1章", notifications(host).get(0));

		// Turning the switch off must store 0. The earlier notifications are then cancelled so
		// that the emptiness check only sees what the next round posts.
		host.click("cb_update_notify");
		assertEquals(0, AppPreferences.getInstance().getInt("enable_update_notify"));
		((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		LocalServerApp.chapters(1001, 7);
		reboot(host);
		// serialNum 7 proves the update round still ran with the switch off; only its notification
		// is withheld.
		assertEquals(7, BookShelfTable.getInstance().getBook("1001").serialNum);
		assertTrue(notifications(host).isEmpty());
	}


	/** The device restarts: the update service goes and the boot broadcast starts it again. */
	private static void reboot(AppHost host) {
		// Settling between the stop and the boot broadcast lets the stop take effect before the
		// service is started again.
		host.app().stopService(new Intent(host.app(), BookUpdateService.class));
		host.settle();
		host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
	}

	/**
	 * Returns the ticker text of every notification the shadow manager holds; String.valueOf turns
	 * a missing ticker into "null" rather than throwing.
	 */
	private static List<String> notifications(AppHost host) {
		List<String> tickers = new ArrayList<>();
		NotificationManager manager = (NotificationManager) host.app().getSystemService(
				Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
			tickers.add(String.valueOf(n.tickerText));
		}
		return tickers;
	}

	@Test
	public void shareAppHandsTheShareServiceTextDownloadUrlAndQrImage() throws Exception {
		AppHost host = new AppHost().launch();
		// The download link is built from the server's root URL plus /download/kuaikan.apk, and
		// the QR image from the same root plus /qr.png.
		String url = LocalServerApp.server.url();
		host.click("设置").click("tv_share_app");
		assertEquals("openShare text: 我正在用快看免费小说看书，海量小说免费看！【下载地址】" + url
				+ "/download/kuaikan.apk", shareLog().get(0));
		assertEquals("openShare image: " + url + "/qr.png", shareLog().get(1));

		// A config without a download URL leaves the link out
		StartConfigJobsTest.serverConfig(host, "APP_DOWNLOAD_URL", "");
		// The share log is not cleared between the two shares, so the second share's text is read
		// further down the list.
		host.click("tv_share_app");
		assertEquals("openShare text: 我正在用快看免费小说看书，海量小说免费看！", shareLog().get(3));
	}

	/**
	 * Collects the messages logged under the share service's tag, in logging order.
	 */
	private static List<String> shareLog() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UmengStandIn")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void disclaimerAndHelpShowTheirTextsAndBackReturns() {
		AppHost host = new AppHost().launch();
		// The disclaimer and help use the same activity and layout, so both are told apart only by
		// their title and body texts.
		host.click("设置").click("tv_mianze");
		assertEquals("MianzeActivity", host.top().getClass().getSimpleName());
		assertEquals("免责声明", text(host, "tv_top_title"));
		assertTrue(text(host, "tv_help_content").startsWith("本软件所展示的小说内容均来自互联网"));
		host.key(KeyEvent.KEYCODE_BACK);

		host.click("tv_help");
		assertEquals("使用帮助", text(host, "tv_top_title"));
		assertTrue(text(host, "tv_help_content").startsWith("在书城或搜索中找到书"));
		host.click("top_btn_back");
		assertEquals("MainActivity", host.top().getClass().getSimpleName());
		// Finding the clear-cache entry checks that the settings tab is the one showing again.
		host.find("tv_clear_cache");

		// Started without saying which text: the disclaimer
		MianzeActivity plain = Robolectric.buildActivity(MianzeActivity.class).setup().get();
		assertEquals("免责声明", ((TextView) plain.findViewById(R.id.tv_top_title)).getText().toString());
	}

	@Test
	public void feedbackOpensTheFeedbackService() {
		AppHost host = new AppHost().launch();
		host.click("设置").click("tv_feedback");
		// The feedback call logs the class of the activity it was started from.
		assertEquals("startFeedbackActivity from com.ixvilio.kuaikan.framework.MainActivity",
				shareLog().get(0));
	}

	@Test
	public void clearCacheRemovesDownloadedChaptersShowsSizesAndResetsTheShelf() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the shadow's 4096-byte blocks, 262144 available blocks are 1073741824 bytes, the
		// 1024MB that the final toast reports.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
		AppHost host = new AppHost().launch();
		download(host);
		File book = new File(DirectoryUtil.getInstance().getCurrentRootDir(), "book/1001");
		// One file per chapter: the first book's 5 chapters, and a cacheType of 4 marks the book
		// as fully downloaded.
		assertEquals(5, book.list().length);
		assertEquals(4, BookShelfTable.getInstance().getBook("1001").cacheType);

		host.click("设置");
		assertNotEquals("0.00MB", text(host, "tv_used_size"));
		host.click("tv_clear_cache");
		assertEquals("确定要清除全部缓存吗？", text(host, "message"));
		host.click("清除");

		// The progress dialog is looked up among all dialogs that were shown, because it has
		// already closed by the next assertion.
		assertEquals("清理中...", shadowOf(progress()).getMessage());
		assertNull(host.dialog());
		assertFalse(book.exists());
		assertEquals("0.00MB", text(host, "tv_used_size"));
		assertEquals("缓存清除完成，SD卡剩余空间：1024MB", host.toast());
		assertEquals(0, BookShelfTable.getInstance().getBook("1001").cacheType);
	}

	@Test
	public void clearCacheWithoutSdCardClosesOnEmptyShelfAndDropsSavedChapters() {
		AppHost host = new AppHost().launch();
		host.click("设置").click("tv_clear_cache").click("清除");
		assertNull(host.dialog());
		assertEquals("缓存清除完成", host.toast());

		host.click("书城");
		download(host);
		// With no SD card, downloaded chapters go to the content table in the database, and the
		// clear must drop them there too.
		assertTrue(BookContentTable.getInstance().hasChapter("1001", 5));
		host.click("设置").click("tv_clear_cache").click("清除");
		assertNull(host.dialog());
		assertFalse(BookContentTable.getInstance().hasChapter("1001", 1));
		assertEquals(0, BookShelfTable.getInstance().getBook("1001").cacheType);
	}

	/** Downloads the first book of the book city from its detail screen. */
	private static void download(AppHost host) {
		// Opens the detail screen of row 0, confirms the offline download, and goes back to the
		// list.
		host.item("listview_book", 0).click("btn_offline_book").click("开始下载")
				.key(KeyEvent.KEYCODE_BACK);
	}

	/**
	 * Returns the first ProgressDialog among the dialogs shown so far, or null if none was shown.
	 */
	private static ProgressDialog progress() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return (ProgressDialog) dialog;
			}
		}
		return null;
	}

	private static String text(AppHost host, String name) {
		return ((TextView) host.find(name)).getText().toString();
	}
}
