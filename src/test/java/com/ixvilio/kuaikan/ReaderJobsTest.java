/*
 * Opens book 1001 in ReadActivity through AppHost and checks paging by taps and volume keys, the
 * reader menu, stored reading settings, prefetch, page layout, chapter boundaries and the catalog.
 * The assertions show what the taps on row 235 do: a tap at x 30 turns back, a tap at x 290 turns
 * forward, and a tap at x 160 opens the menu. The renderer's private state is read by reflection
 * through field and info. The reading settings are static and outlive a test, so an @After method
 * puts them back. Several tests set the server's chapter count through LocalServerApp.chapters
 * before launching.
 */
package com.ixvilio.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.entity.ChapterEntity;
import com.ixvilio.kuaikan.entity.parser.PagedListParser;
import com.ixvilio.kuaikan.fragment.bookchapter.CatalogResult;
import com.ixvilio.kuaikan.reader.PageInfo;
import com.ixvilio.kuaikan.reader.PageLayout;
import com.ixvilio.kuaikan.reader.PageRenderer;
import com.ixvilio.kuaikan.reader.TextPage;
import com.ixvilio.kuaikan.reader.TextSegment;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.kuaikan.settings.BrightnessSettings;
import com.ixvilio.kuaikan.settings.DefaultBgMode;
import com.ixvilio.kuaikan.settings.FlipperModeSettings;
import com.ixvilio.kuaikan.settings.FontSizeSettings;
import com.ixvilio.kuaikan.settings.PrefetchSettings;
import com.ixvilio.kuaikan.settings.ReadModeSettings;
import com.ixvilio.kuaikan.settings.ScreenOffSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.List;

/** Jobs 17-20: the reader, its menu, reading settings and prefetch (job 21 is in ShelfJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
	/**
	 * These are the toasts shown on a turn before the first page and past the last page of the
	 * book.
	 */
	private static final String FIRST = "已经是第一页了";
	private static final String LAST = "已经是最后一页了";

	/**
	 * The host is set by open or by the test itself, and next and row read it.
	 */
	private AppHost host;

	/** The reading settings live in static fields that outlast a test: back to their defaults. */
	@After
	public void defaultSettings() {
		// Every value must match a fresh start. Otherwise a later test in the same JVM would begin
		// with the previous test's choices.
		PrefetchSettings.setMode(0);
		FlipperModeSettings.setMode(0);
		ScreenOffSettings.setTimeIndex(3);
		BrightnessSettings.setBrightMode(true);
		ReadModeSettings.setBgMode(ReadModeSettings.BgMode.fromIndex(DefaultBgMode.defaultBgMode));
		ReadModeSettings.turnOffNightMode();
	}

	/** Opens book 1001 from the hot list's detail screen (after adding it to the shelf) and closes the guide. */
	private ReadActivity open(boolean addToShelf) {
		host = new AppHost().launch();
		host.click("书城").item("listview_book", 0);
		if (addToShelf) {
			host.click("btn_addshelf");
		}
		host.click("btn_read");
		// A fresh start shows the read guide, and this tap closes it before any paging.
		host.tap(160, 400);
		return (ReadActivity) host.top();
	}

	private void next(PageRenderer r, int serialId, int pageIndex) {
		// next taps forward at most 40 times until the renderer reaches the given chapter and
		// page. The asserts then fail on a target that is never reached, so the loop cannot run
		// forever.
		for (int i = 0; i < 40 && (r.getSerialId() != serialId || r.getPageIndex() != pageIndex); i++) {
			host.tap(290, 235);
		}
		assertEquals(serialId, r.getSerialId());
		assertEquals(pageIndex, r.getPageIndex());
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's exact class, so the field must be declared
		// there and not in a superclass.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The header and footer texts of the page on screen. */
	private static PageInfo info(PageRenderer r) throws Exception {
		return (PageInfo) field(field(r, "currentPager"), "pageInfo");
	}


	private ChapterEntity row(int n) {
		return (ChapterEntity) ((ListView) host.find("listview_book")).getAdapter().getItem(n);
	}

	// job 17
	@Test
	public void readerPagesThroughTheBookWithTapsAndVolumeKeys() throws Exception {
		host = new AppHost().launch();
		host.click("书城").item("listview_book", 0).click("btn_read");
		ReadActivity reader = (ReadActivity) host.top();
		// The guide must be on screen before the tap that dismisses it.
		host.find("iv_read_guide");
		host.tap(160, 400);
		assertFalse(AppHost.visible(reader.findViewById(R.id.iv_read_guide)));
		// The dismissal is stored, so the guide stays off on later opens.
		assertFalse(AppPreferences.getInstance().getBoolean("enable_read_guide"));
		PageRenderer r = reader.pageRenderer;
		// A level of 45 on a scale of 50 gives 45 / 50 = 0.9, which the renderer keeps in its
		// progress field.
		reader.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
				.putExtra("scale", 50));
		host.settle();
		assertEquals(0.9f, (Float) field(r, "progress"), 0.001f);

		// On the first page a back tap only shows the toast.
		host.tap(30, 235);
		assertEquals(FIRST, host.toast());
		host.tap(290, 235);
		assertEquals(1, r.getPageIndex());
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, r.getPageIndex());
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		PageInfo info = info(r);
		assertEquals("第1章 风起", info.headerTitle);
		// The second page of chapter 1 shows 2/ as its number. Of the book's 5 chapters, 4 follow,
		// hence 剩4章.
		assertTrue(info.pageNumber, info.pageNumber.startsWith("2/"));
		assertEquals("剩4章", info.chaptersLeft);
		assertEquals("《青云志异》", field(r, "bookTitle"));

		next(r, 2, 0);
		assertEquals("第2章 远行", r.getChapterName());
		assertEquals("剩3章", info(r).chaptersLeft);
		// A back tap from page 0 of chapter 2 lands in chapter 1 past page 0, at that chapter's
		// later pages.
		host.tap(30, 235);
		assertEquals(1, r.getSerialId());
		assertTrue(r.getPageIndex() > 0);

		// Catalog row 4 is chapter 5. Volume-down presses then run, at most 40 of them, until the
		// last-page toast appears.
		host.tap(160, 235).click("btn_show_catalog").item("listview_book", 4);
		for (int i = 0; i < 40 && !LAST.equals(host.toast()); i++) {
			host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals(LAST, host.toast());
		assertEquals(5, r.getSerialId());
		assertEquals("剩0章", info(r).chaptersLeft);
	}

	// job 18
	@Test
	public void menuOpensCatalogSourcesNightFontPanelAndAsksForTheShelf() throws Exception {
		ReadActivity reader = open(false);
		PageRenderer r = reader.pageRenderer;
		host.tap(160, 235).click("btn_show_catalog");
		// Book 1001 has 5 chapters, and the catalog lists all of them.
		assertEquals(5, ((ListView) host.find("listview_book")).getAdapter().getCount());
		host.item("listview_book", 2);
		assertEquals(3, r.getSerialId());
		assertEquals("第3章 归来", r.getChapterName());

		host.tap(160, 235).click("btn_switch_source");
		// The current source carries a left drawable as its mark, and the other sources have none.
		assertNotNull(((TextView) host.find("甲站")).getCompoundDrawables()[0]);
		assertNull(((TextView) host.find("乙站")).getCompoundDrawables()[0]);
		host.click("乙站");
		assertEquals("乙站", reader.bookInfo.picUrl);
		// Switching the source keeps the reader on chapter 3.
		assertEquals(3, r.getSerialId());
		host.tap(160, 235).click("btn_switch_source");
		TextView selected = (TextView) host.find("乙站");
		assertNotNull(selected.getCompoundDrawables()[0]);
		// The selected row's view reused for another source, and a tap on the empty row below
		ListView sources = ((PullToRefreshListView) host.find("listview_book")).getRefreshableView();
		int color = selected.getCurrentTextColor();
		// The selected row's view is passed as the reused view for the first source after the
		// headers. The adapter must then clear the mark and change the text color when it binds
		// 甲站.
		TextView reused = (TextView) sources.getAdapter().getView(sources.getHeaderViewsCount(), selected, sources);
		assertEquals("甲站", reused.getText().toString());
		assertNull(reused.getCompoundDrawables()[0]);
		assertNotEquals(color, reused.getCurrentTextColor());
		host.item("listview_book", 3);
		// The list stays open after the tap on the empty row, since 丙站 is still found.
		host.find("丙站");
		host.key(KeyEvent.KEYCODE_BACK);

		host.tap(160, 235).click("btn_night_setting");
		assertTrue(ReadModeSettings.isNightMode());
		host.tap(160, 235);
		// While night mode is on, the menu offers 日间 to switch back.
		host.find("日间");
		host.click("btn_night_setting");
		assertFalse(ReadModeSettings.isNightMode());

		host.tap(160, 235).click("btn_font_setting");
		// The pages list is read once. Its size changes after the font taps, so the relayout
		// refills this same list in place.
		List<?> pages = (List<?>) field(field(r, "currentPager"), "pages");
		int count = pages.size();
		float size = FontSizeSettings.getFontSize();
		host.click("btn_font_inc");
		assertTrue(FontSizeSettings.getFontSize() > size);
		assertTrue(pages.size() > count);
		host.click("btn_font_dec");
		assertEquals(count, pages.size());
		((CheckBox) host.find("cb_system_bright")).setChecked(false);
		((SeekBar) host.find("read_seekbar_bright")).setProgress(40);
		// With the system brightness off, a seek bar at 40 gives a window brightness of 0.4.
		assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
		host.click("rb_mode_book");
		assertEquals(ReadModeSettings.BgMode.BG_MODE_BOOK, ReadModeSettings.getBgMode());
		host.tap(160, 235);
		// The tap on the page hides the font panel.
		assertFalse(AppHost.visible(reader.findViewById(R.id.btn_font_inc)));

		host.tap(160, 235).click("btn_preread_setting");
		// Prefetch needs the book on the shelf. button2 declines the offer, so the exit asks
		// again.
		host.find("加入书架后才能设置预读，是否加入书架？");
		host.click("button2");
		host.key(KeyEvent.KEYCODE_BACK);
		host.find("是否将本书加入书架？");
		host.click("button1");
		assertTrue(host.top() instanceof BookDetailActivity);
		// Accepting on exit returns to the detail screen, and the shelf keeps chapter 3, where
		// reading stopped.
		assertEquals(3, BookShelfTable.getInstance().getBook("1001").serialId);
	}

	// job 19
	@Test
	public void readingSettingsAreStoredAndAppliedOnReturn() {
		ReadActivity reader = open(false);
		host.tap(160, 235).click("top_read_btn_setting");
		// Both boxes are on at a fresh start, and a click turns each off, as the stored zeros
		// below show.
		host.click("cb_enable_fullscreen").click("cb_volumn_clip");
		host.click("layout_flipper_mode").click("平移翻页");
		host.click("layout_screen_close_time").click("1分钟");
		// The flipper row now shows the chosen mode.
		host.find("平移翻页");
		host.click("top_btn_back");
		assertTrue(host.top() == reader);
		AppPreferences prefs = AppPreferences.getInstance();
		assertEquals(0, prefs.getInt("enable_full_screen"));
		assertEquals(0, prefs.getInt("enable_volumn_flip"));
		assertEquals(1, prefs.getInt("read_flipper_mode"));
		assertEquals(0, prefs.getInt("screen_off_time"));

		// Full screen is off, so the window flag is clear.
		assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Volume flip is off, so the key leaves the page unchanged.
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, reader.pageRenderer.getPageIndex());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The one-minute screen-off time is passed by 1 s, after which the wake lock is released.
		host.waitFor(61000);
		assertFalse(lock.isHeld());
	}

	// job 20
	@Test
	public void prefetchFetchesTheNextChaptersAndKeepsThePosition() {
		ReadActivity reader = open(false);
		// Accepting the shelf offer opens the prefetch choices.
		host.tap(160, 235).click("btn_preread_setting").click("button1");
		host.click("预读10章");
		assertEquals(10, PrefetchSettings.getModeValue());
		assertEquals(1, reader.bookInfo.isReadRecord);
		// Before any turn, chapter 5 is not on disk yet.
		assertFalse(DiskBookCache.getInstance().hasChapter("1001", 5));

		// Moving into chapter 2 starts the prefetch. Only 5 chapters exist, so it caches chapters
		// 2 to 5 and records 5 as the last cached chapter, and the reading position does not move.
		next(reader.pageRenderer, 2, 0);
		host.settle();
		for (int id = 2; id <= 5; id++) {
			assertTrue("chapter " + id, DiskBookCache.getInstance().hasChapter("1001", id));
		}
		assertEquals(5, reader.bookInfo.cacheLastChapterId);
		assertEquals(2, reader.bookInfo.serialId);
		assertEquals(2, reader.pageRenderer.getSerialId());
		assertEquals(0, reader.pageRenderer.getPageIndex());
	}

	// rule: a page holds whole lines inside the content box and pages follow each other to the end
	@Test
	public void pageLayoutKeepsLinesInsideThePageAndCoversTheText() throws Exception {
		open(false);
		// The text is a header line followed by 30 paragraphs, and each paragraph starts with two
		// full-width spaces. That gives enough text for several pages.
		StringBuilder sb = new StringBuilder("【甲站】标题");
		for (int i = 0; i < 30; i++) {
			sb.append("\n\n　　第").append(i).append("段，山风吹过石阶，远处的钟声一下一下地传过来，落在每一个人的心上。");
		}
		String text = sb.toString();
		int offset = 0;
		int count = 0;
		// layoutText returns null once the offset reaches the end of the text, which ends the
		// loop.
		for (TextPage page; (page = PageLayout.layoutText(offset, text, text.length())) != null; count++) {
			assertEquals(offset, page.startOffset);
			assertTrue(page.lines.size() > 0);
			float y = page.startY;
			for (int i = 0; i < page.lines.size(); i++) {
				TextSegment line = page.lines.get(i);
				assertTrue(line.x + PageRenderer.bodyPaint.measureText(line.text) <= PageLayout.contentWidth);
				if (i > 0) {
					// Line spacing is rebuilt from the layout: 1.5 font heights before an indented
					// line (x > 0), 1.2 otherwise, plus extraSpacing spread evenly over the gaps
					// between lines.
					y += PageRenderer.fontHeight * (line.x > 0 ? 1.5f : 1.2f)
							+ page.extraSpacing / (page.lines.size() - 1);
				}
			}
			// The last line's y must stay within the available height.
			assertTrue(y <= PageLayout.availableHeight);
			if (count == 0) {
				// The first page starts with an indented line, set lower than two font heights.
				assertTrue(page.lines.get(0).x > 0);
				assertTrue(page.startY > PageRenderer.fontHeight * 2);
			}
			// Each page starts where the previous one ended, so the offsets add up to the text
			// length.
			offset += page.length;
		}
		assertTrue(count > 1);
		assertEquals(text.length(), offset);
		// With a length one short of the text, layoutText gives no page at offset 0.
		assertNull(PageLayout.layoutText(0, text, text.length() - 1));
	}

	// rule: turning back across a chapter start lands on the last page of the chapter before,
	// with its own name, text and offset; the reader follows turns into the last and the first
	// chapter, and a turn back before a chapter could load keeps it
	@Test
	public void chapterBoundariesCarryNameTextAndOffset() throws Exception {
		// With only 2 chapters, chapter 2 is the last one.
		LocalServerApp.chapters(1001, 2);
		ReadActivity reader = open(true);
		PageRenderer r = reader.pageRenderer;
		host.tap(30, 235);
		assertEquals(FIRST, host.toast());
		next(r, 2, 0);
		assertEquals(2, reader.bookInfo.serialId);
		// Turning back from page 0 of chapter 2 lands on a later page of chapter 1. The reader's
		// bookInfo follows the turn, and the page carries chapter 1's name and text.
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(1, r.getSerialId());
		assertEquals(1, reader.bookInfo.serialId);
		assertEquals("第1章 风起", r.getChapterName());
		assertTrue(r.getPageStart() > 0);
		Object chapter = field(field(r, "currentPager"), "chapter");
		assertTrue(((String) field(chapter, "content")).startsWith("【甲站】青云志异 第1章"));

		next(r, 2, 0);
		// The cache is cleared and the server cut to one chapter. Reopening from the shelf resumes
		// at chapter 2, and a back tap before chapter 1 can load leaves it there.
		host.key(KeyEvent.KEYCODE_BACK).key(KeyEvent.KEYCODE_BACK).click("设置").click("tv_clear_cache").click("清除");
		LocalServerApp.chapters(1001, 1);
		reader = (ReadActivity) host.click("书架").item("listview_book", 0).tap(30, 235).top();
		assertEquals(2, reader.pageRenderer.getSerialId());
	}

	// rule: the server's catalog comes in pages of 10, kept within the first and the last page
	@Test
	public void catalogPagesStayWithinTheBook() throws Exception {
		// With 25 chapters the catalog pages are 1-10, 11-20 and 21-25. A previous tap on page 1
		// stays on page 1, and three next taps stop at the third page.
		LocalServerApp.chapters(1001, 25);
		ReadActivity reader = open(false);
		host.tap(160, 235).click("btn_show_catalog");
		assertEquals(1, row(0).serialId);
		assertEquals(10, ((ListView) host.find("listview_book")).getAdapter().getCount());
		host.click("btn_prev_page");
		assertEquals(1, row(0).serialId);
		host.click("btn_next_page").click("btn_next_page").click("btn_next_page");
		assertEquals(21, row(0).serialId);
		assertEquals(5, ((ListView) host.find("listview_book")).getAdapter().getCount());
		host.item("listview_book", 2);
		// Row 2 of the third page is chapter 23.
		assertEquals(23, reader.pageRenderer.getSerialId());
		host.tap(160, 235).click("btn_show_catalog");
		// Reopened, the catalog shows the page that holds the current chapter, starting at 21.
		assertEquals(21, row(0).serialId);

		// A page reply without its page number still gives its rows
		CatalogResult page = (CatalogResult) PagedListParser.getInstance(null).parseData(
				"{\"page_count\":3,\"rows\":[{\"serialid\":21,\"serialname\":\"第21章\"}]}");
		// The rows are parsed even though the reply has no page number.
		assertEquals(21, page.chapters.get(0).serialId);
	}

	// rule: a downloaded catalog shows whole, its order turns around and a typed number must lie
	// within the book
	@Test
	public void downloadedCatalogTurnsItsOrderAndGoesToATypedChapter() throws Exception {
		LocalServerApp.chapters(1001, 25);
		host = new AppHost().launch();
		host.click("书城").item("listview_book", 0).click("btn_addshelf");
		// The download is confirmed, so the catalog below comes whole from the downloaded book.
		host.click("btn_offline_book").click("button1");
		host.click("btn_read").tap(160, 400);
		ReadActivity reader = (ReadActivity) host.top();
		host.tap(160, 235).click("btn_show_catalog");
		assertEquals(25, ((ListView) host.find("listview_book")).getAdapter().getCount());
		assertEquals(1, row(0).serialId);
		// The hint gives the chapter count of 25.
		assertEquals("输入章节号（共25章）", ((TextView) host.find("tv_goto_chapter_id")).getHint().toString());
		host.click("倒序");
		assertEquals(25, row(0).serialId);
		host.click("正序");
		assertEquals(1, row(0).serialId);
		host.type("tv_goto_chapter_id", "26").click("btn_goto_catalog");
		host.type("tv_goto_chapter_id", "0").click("btn_goto_catalog");
		// Both 26 and 0 lie outside 1 to 25, so the reader stays on chapter 1.
		assertEquals(1, reader.pageRenderer.getSerialId());
		host.type("tv_goto_chapter_id", "7").click("btn_goto_catalog");
		assertNull(host.dialog());
		// A number inside the book jumps to that chapter, and no dialog is left open.
		assertEquals(7, reader.pageRenderer.getSerialId());
	}
}
