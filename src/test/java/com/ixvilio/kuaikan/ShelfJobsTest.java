/*
 * Covers the shelf tab: its rows and empty tip, the saved reading place, pull-to-refresh update
 * marks, the long-press and more menus, the download and update services, and shelf export and
 * import. Books reach the shelf through the book city's detail screens, where rows 0, 1 and 2
 * become books 1001, 1002 and 1003. Checks read the UI through AppHost, and the stored state
 * through BookShelfTable, DiskBookCache and BookCatalogTable. LocalServerApp.chapters changes what
 * the server reports before a pull, a download or an update round. Work on plain threads is waited
 * for by repeated settling, because a single settle may not cover it.
 */
package com.ixvilio.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookCatalogTable;
import com.ixvilio.kuaikan.data.BookDatabaseHelper;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.libs.util.DirectoryUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 6-12 and 21: the shelf, its menus, offline download, chapter updates and the saved place, and the rules below them. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

	/** Starts the app and puts the book city's hot rows on the shelf from their detail screens. */
	private static AppHost shelve(int... rows) {
		// Each book is added from its detail screen and the test goes back before the next one, so
		// the book city list is in front again for the next row.
		AppHost host = new AppHost().launch();
		for (int row : rows) {
			host.click("书城").item("listview_book", row).click("btn_addshelf").key(KeyEvent.KEYCODE_BACK);
		}
		return host.click("书架");
	}

	/** Settles until plain threads (deletes, export, import) have done their part. */
	private static void until(AppHost host, BooleanSupplier done) {
		// Settles at most 50 times and stops as soon as the condition holds. The final assertion
		// fails the test if it never held.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			host.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static View row(AppHost host, String name) {
		// The name TextView sits two levels below its list row, so its grandparent is the row that
		// holds the cover and the badges.
		return (View) host.find(name).getParent().getParent();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean cachedBadge(AppHost host, String name) {
		return row(host, name).findViewById(R.id.tv_cache_status).getVisibility() == View.VISIBLE;
	}

	private static boolean newChapterBadge(AppHost host, String name) {
		// The new-chapter mark is the name's left compound drawable, so a non-null first entry
		// means the book is marked.
		return ((TextView) host.find(name)).getCompoundDrawables()[0] != null;
	}

	private static ShelfBookEntity stored(String id) {
		return BookShelfTable.getInstance().getBook(id);
	}

	/**
	 * True only if every chapter from `from` to `to` inclusive is cached. An empty range, where
	 * from > to, gives true.
	 */
	private static boolean cached(String id, int from, int to) {
		for (int n = from; n <= to; n++) {
			if (!DiskBookCache.getInstance().hasChapter(id, n)) {
				return false;
			}
		}
		return true;
	}

	/** Job 6: rows, empty tip, help. */
	@Test
	public void shelfListEmptyTipAndHelp() {
		// On an empty shelf, a tap on the tip switches to the book city's hot tab, and the help
		// button opens the help text.
		AppHost host = new AppHost().launch().click("书架");
		host.click("empty_tips");
		host.find("btn_tab_hot");
		host.click("书架").click("top_btn_help");
		assertEquals(MianzeActivity.class, host.top().getClass());
		assertEquals("使用帮助", ((TextView) host.find("tv_top_title")).getText().toString());
		host.key(KeyEvent.KEYCODE_BACK).click("书城").item("listview_book", 0).click("btn_addshelf")
				.key(KeyEvent.KEYCODE_BACK).item("listview_book", 1).click("btn_addshelf")
				.key(KeyEvent.KEYCODE_BACK).click("书架");

		View row = row(host, "青云志异");
		assertEquals("读到：第1章 风起", text(row, R.id.tv_read_chapter));
		// A new shelf book reads from chapter 1, and its update line ends with the last of its 5
		// chapters.
		assertTrue(text(row, R.id.tv_last_update_info).endsWith("：第5章 渡口"));
		ImageView cover = (ImageView) row.findViewById(R.id.book_cover);
		// The cover is shown as a bitmap 90 pixels wide.
		assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		assertFalse(newChapterBadge(host, "青云志异"));
		assertFalse(cachedBadge(host, "青云志异"));
		// The finished book is labelled as complete and ends at its 4th chapter.
		assertEquals("已完结：第4章 渡口", text(row(host, "江湖夜雨十年灯"), R.id.tv_last_update_info));
	}

	/** Jobs 7 and 21: leaving the reader saves the place, the shelf reloads, reopening lands there. */
	@Test
	public void shelfBookOpensAtSavedPlace() {
		AppHost host = shelve(0).item("listview_book", 0);
		ReadActivity reader = (ReadActivity) host.top();
		// Taps on the right side turn pages forward until chapter 2 is reached, with at most 40
		// taps. One more tap then lands on page index 1 of chapter 2.
		for (int i = 0; i < 40 && reader.pageRenderer.getSerialId() < 2; i++) {
			host.tap(300, 300);
		}
		host.tap(300, 300);
		assertEquals(1, reader.pageRenderer.getPageIndex());
		int offset = reader.pageRenderer.getPageStart();
		// Leaving the reader saves the chapter, the page and the character offset. The wait gives
		// that save and the shelf reload time to finish.
		host.key(KeyEvent.KEYCODE_BACK).waitFor(500);

		assertEquals(2, stored("1001").serialId);
		assertEquals("第2章 远行", stored("1001").serialName);
		assertEquals(1, stored("1001").readPageNo);
		assertEquals(offset, stored("1001").readOffset);
		ListView list = ((PullToRefreshListView) host.find("listview_book")).getRefreshableView();
		// The first row after the list's headers is the reloaded shelf book, which must now carry
		// chapter 2.
		ShelfBookEntity shown = (ShelfBookEntity) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals(2, shown.serialId);

		reader = (ReadActivity) host.item("listview_book", 0).top();
		assertEquals(2, reader.pageRenderer.getSerialId());
		assertEquals(1, reader.pageRenderer.getPageIndex());

		// Back across the chapter start: leaving there and reopening lands on that chapter's last page
		host.tap(30, 300).tap(30, 300);
		assertEquals(1, reader.pageRenderer.getSerialId());
		int last = reader.pageRenderer.getPageIndex();
		reader = (ReadActivity) host.key(KeyEvent.KEYCODE_BACK).waitFor(500).item("listview_book", 0).top();
		assertEquals(1, reader.pageRenderer.getSerialId());
		assertEquals(last, reader.pageRenderer.getPageIndex());

		// Read again from the detail screen the reader was opened from: where it was left
		reader = (ReadActivity) host.key(KeyEvent.KEYCODE_BACK).click("书城").item("listview_book", 0)
				.click("btn_read").tap(300, 300).top();
		int serialId = reader.pageRenderer.getSerialId();
		int page = reader.pageRenderer.getPageIndex();
		reader = (ReadActivity) host.key(KeyEvent.KEYCODE_BACK).click("btn_read").top();
		assertEquals(serialId, reader.pageRenderer.getSerialId());
		assertEquals(page, reader.pageRenderer.getPageIndex());
	}

	/** Job 8: a pull marks the books with more chapters, finished ones unchecked; opening clears the mark. */
	@Test
	public void pullMarksUpdatedBook() throws Exception {
		AppHost host = shelve(0, 1, 2);
		LocalServerApp.chapters(1001, 6);
		LocalServerApp.chapters(1002, 9);
		LocalServerApp.chapters(1003, 2);
		// The pull refreshes the shelf against the server counts of 6, 9 and 2 set just above.
		host.pull("listview_book", true);

		assertEquals(6, stored("1001").serialNum);
		// lastSerialNum keeps the 5 chapters the reader knew about, and the gap up to 6 is what
		// shows the mark.
		assertEquals(5, stored("1001").lastSerialNum);
		assertTrue(stored("1001").lastSerialName.startsWith("第6章"));
		assertTrue(text(row(host, "青云志异"), R.id.tv_last_update_info).endsWith(stored("1001").lastSerialName));
		assertTrue(newChapterBadge(host, "青云志异"));
		// Book 1002 is finished, so its count stays 4 even though the server now says 9.
		assertEquals(4, stored("1002").serialNum);
		assertFalse(newChapterBadge(host, "江湖夜雨十年灯"));
		// A server count of 2, below the stored 3, neither lowers the count nor marks the book.
		assertEquals(3, stored("1003").serialNum);
		assertFalse(newChapterBadge(host, "星海归途"));

		host.click("青云志异").key(KeyEvent.KEYCODE_BACK).waitFor(500);
		// Opening the book brings lastSerialNum up to serialNum, which clears the mark.
		assertEquals(6, stored("1001").lastSerialNum);
		assertFalse(newChapterBadge(host, "青云志异"));
	}

	/** Job 9: the long-press menu. */
	@Test
	public void longPressMenu() {
		AppHost host = shelve(0);
		// The reader's catalog keeps its first page
		host.item("listview_book", 0).tap(160, 400).tap(160, 235).click("btn_show_catalog")
				.key(KeyEvent.KEYCODE_BACK).key(KeyEvent.KEYCODE_BACK);
		String page = ApiUrls.buildUrl(20) + "&resourceid=1001&sort=asc&start=1";
		assertTrue(BookCatalogTable.getInstance().getCachedData(page) != null);

		// The empty row below the books holds none: a tap or a long press there does nothing
		ListView list = ((PullToRefreshListView) host.find("listview_book")).getRefreshableView();
		// Row 1 lies past the only book: a tap there opens nothing, and the long-press listener
		// returns false at that position.
		host.item("listview_book", 1);
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0));
		assertNull(host.dialog());
		// The log is cleared so the share text is the first line under the share tag.
		ShadowLog.clear();
		host.longClick("青云志异").click("分享");
		assertTrue(ShadowLog.getLogsForTag("UmengStandIn").get(0).msg
				.startsWith("openShare text: 《青云志异》 : 山村少年误入青云山门"));

		host.longClick("青云志异").click("书籍详情");
		assertEquals(BookDetailActivity.class, host.top().getClass());
		assertEquals("青云志异", ((TextView) host.find("tv_top_title")).getText().toString());

		host.key(KeyEvent.KEYCODE_BACK).longClick("青云志异").click("下载全本").click("开始下载");
		assertTrue(cached("1001", 1, 5));
		// On a network that is not WiFi, re-download asks first, and after the confirmation only a
		// queued toast appears.
		host.longClick("青云志异").click("重新下载");
		assertEquals("当前不是WiFi网络，下载会消耗流量，是否继续？",
				((TextView) host.find("message")).getText().toString());
		host.click("开始下载");
		assertEquals("已加入下载队列，建议在WiFi环境下下载", host.toast());

		host.longClick("青云志异").click("从书架删除");
		assertEquals("已从书架删除", host.toast());
		host.find("empty_tips");
		assertNull(stored("1001"));
		// Cached chapters and both catalog entries are removed off the main thread, so the test
		// settles until all three are gone.
		until(host, () -> !DiskBookCache.getInstance().hasChapter("1001", 1)
				&& BookCatalogTable.getInstance().getDataByKey("1001") == null
				&& BookCatalogTable.getInstance().getCachedData(page) == null);
		assertFalse(DiskBookCache.getInstance().hasChapter("1001", 5));
	}

	/** Job 10: download all, export, delete, import. */
	@Test
	public void moreMenuDownloadExportImport() throws Exception {
		AppHost host = shelve(0, 1);
		host.click("更多").click("全部下载").click("开始下载");
		// The toast counts the shelf books put in the queue: 2 here.
		assertEquals("有2本书加入到下载队列。", host.toast());
		assertTrue(cached("1001", 1, 5) && cached("1002", 1, 4));

		host.click("更多").click("导出书架");
		until(host, () -> "书架导出成功".equals(host.toast()));
		File dir = new File(DirectoryUtil.getInstance().getCurrentRootDir(), "书架");
		// Export writes one JSON file per book id into the 书架 folder under the current root.
		String file1001 = new String(Files.readAllBytes(new File(dir, "1001").toPath()), StandardCharsets.UTF_8);
		String file1002 = new String(Files.readAllBytes(new File(dir, "1002").toPath()), StandardCharsets.UTF_8);
		assertEquals(5, new ShelfBookEntity(new JSONObject(file1001)).cacheLastChapterId);

		host.longClick("青云志异").click("从书架删除").longClick("江湖夜雨十年灯").click("从书架删除");
		host.find("empty_tips");
		host.click("更多").click("导入书架");
		until(host, () -> "书架导入成功".equals(host.toast()));
		// Import must restore each book exactly as exported, and the cached badges come back with
		// it.
		assertEquals(file1001, stored("1001").toJson().toString());
		assertEquals(file1002, stored("1002").toJson().toString());
		assertTrue(cachedBadge(host, "青云志异") && cachedBadge(host, "江湖夜雨十年灯"));

		// A book file that cannot be written ends the export with its error alone
		new File(dir, "1001").delete();
		// A directory where the 1001 file was makes writing that book fail during the next export.
		new File(dir, "1001").mkdirs();
		host.click("更多").click("导出书架");
		// Waits until the toast is no longer the earlier import message, then settles once more so
		// the export's final toast is the one read.
		until(host, () -> !"书架导入成功".equals(host.toast()));
		host.settle();
		assertEquals("青云志异导出错误", host.toast());
	}

	/** Job 11: the download service, its notification, the broadcast to the shelf, and cancel. */
	@Test
	public void offlineDownloadAndCancel() throws Exception {
		LocalServerApp.chapters(1001, 25);
		AppHost host = shelve(0, 2);
		host.longClick("青云志异").click("下载全本");
		assertEquals("离线下载", ((TextView) host.find("alertTitle")).getText().toString());
		host.click("开始下载");

		// All 25 chapters are cached, cacheType becomes 4, and the last cached chapter id is 25.
		assertTrue(cached("1001", 1, 25));
		assertEquals(3, new JSONArray(BookCatalogTable.getInstance().getDataByKey("1001")).length());
		assertEquals(4, stored("1001").cacheType);
		assertEquals(25, stored("1001").cacheLastChapterId);
		assertTrue(cachedBadge(host, "青云志异"));
		assertTrue(host.describe().contains("notification 1001: 青云志异下载完成"));

		// Stop all arrives before the service has fetched more than the first chapter.
		host.longClick("星海归途").click("下载全本");
		// performClick and short looper idles, used instead of host.click, let the stop arrive
		// while the download service has only fetched chapter 1.
		host.find("开始下载").performClick();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
		host.find("top_btn_more").performClick();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
		host.click("停止全部下载");
		assertTrue(host.describe().contains("notification 1003: 星海归途下载已停止"));
		assertTrue(DiskBookCache.getInstance().hasChapter("1003", 1));
		assertFalse(DiskBookCache.getInstance().hasChapter("1003", 2));
		// A stopped download leaves only chapter 1 cached and shows no cached badge.
		assertFalse(cachedBadge(host, "星海归途"));
	}

	/** Job 12: the update service's rounds, its notification and the auto-download of downloaded books. */
	@Test
	public void updateServiceRounds() throws Exception {
		AppHost host = new AppHost().launch();
		host.click("书城").item("listview_book", 0).click("btn_addshelf").key(KeyEvent.KEYCODE_BACK)
				.item("listview_book", 2).click("btn_addshelf").key(KeyEvent.KEYCODE_BACK).click("书架");
		host.longClick("青云志异").click("下载全本").click("开始下载");
		AppPreferences.getInstance().putInt("enable_update_notify", 1);
		LocalServerApp.chapters(1001, 7);
		LocalServerApp.chapters(1003, 4);
		// 31 minutes of simulated time pass so the update service runs its round against the new
		// counts of 7 and 4.
		host.waitFor(31 * 60 * 1000);

		assertEquals(4, stored("1003").serialNum);
		// Book 1003 went from 3 to 4 chapters, so its notification reports 1 new chapter and names
		// the latest one.
		assertTrue(host.describe().contains("notification 1003: 星海归途 更新1章 | 星海归途 | 最新章："
				+ stored("1003").lastSerialName));
		assertEquals(7, stored("1001").serialNum);
		// The fully downloaded 1001 has its new chapters 6 and 7 fetched automatically, while the
		// never-downloaded 1003 gets none.
		assertTrue(cached("1001", 6, 7));
		assertEquals(7, stored("1001").cacheLastChapterId);
		assertFalse(DiskBookCache.getInstance().hasChapter("1003", 4));
	}

	/** Download all resumes after the last cached chapter; re-download starts again from the first. */
	@Test
	public void downloadRange() throws Exception {
		AppHost host = shelve(0);
		host.click("更多").click("直接全部下载");
		assertTrue(cached("1001", 1, 5));
		// Deleting chapter 3's row from the content table makes the disk cache report it missing.
		BookDatabaseHelper.getInstance().getWritableDatabase().delete("book_content_table",
				"book_id=? and chapter_id=?", new String[] { "1001", "3" });
		LocalServerApp.chapters(1001, 7);
		host.pull("listview_book", true);

		host.click("更多").click("直接全部下载");
		assertEquals("有1本书加入到下载队列。", host.toast());
		// Download all resumes after the last cached chapter, 5, so it fetches 6 and 7 and leaves
		// the gap at 3.
		assertTrue(cached("1001", 6, 7));
		assertFalse(DiskBookCache.getInstance().hasChapter("1001", 3));
		host.click("更多").click("直接全部下载");
		// With nothing past the last cached chapter, download all queues no book, and the
		// single-book download says the book is already downloaded.
		assertEquals("没有需要下载的书籍。", host.toast());
		host.longClick("青云志异").click("下载全本");
		assertEquals("青云志异已下载。", host.toast());

		host.longClick("青云志异").click("重新下载").click("开始下载");
		// Re-download starts again from chapter 1, so the missing chapter 3 is filled too.
		assertTrue(cached("1001", 1, 7));
	}
}
