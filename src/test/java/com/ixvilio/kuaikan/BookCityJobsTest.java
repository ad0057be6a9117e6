/*
 * Drives the book city, classify, search and book detail screens through AppHost against the local
 * book server, then checks the lists, texts, toasts and shelf table after each step. Each test
 * launches a fresh AppHost. Two tests first rewrite the server's data through LocalServerApp.data,
 * so the next reply reads the edited copy. The helpers at the end turn a view found by name into a
 * value: its text, its checked state, its pull mode, or the names its list or grid holds. swipe
 * drags the pager with synthetic touch events and then waits for it to settle.
 */
package com.ixvilio.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.entity.BookEntity;
import com.ixvilio.kuaikan.entity.BookParcel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;

/** Jobs 13-16: book city, classify, search and book detail, and the list rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BookCityJobsTest {

	/** Job 13: tabs and swipes, retry after the server was down, next page, a row opens the detail. */
	@Test
	public void bookCity() throws Exception {
		// The host settles before launch, so the start-up config request is answered while the
		// server still runs. Only the book city load meets the stopped server.
		AppHost host = new AppHost();
		// The app's start has its config (root address) before the server goes down
		host.settle();
		// The port is kept so that the restarted server listens where the app's stored root
		// address already points.
		int port = LocalServerApp.server.port();
		LocalServerApp.server.stop();
		// The finally block restarts the server even if an assertion fails. LocalServerApp only
		// starts a server when its field is null, so a stopped server left in place would never be
		// replaced.
		try {
			host.launch().click("书城");
			assertTrue(checked(host, "btn_tab_hot"));
			assertEquals("加载失败，点击重试", text(host, "btn_load_error_tips"));
			assertTrue(names(host, "listview_book").isEmpty());
		} finally {
			LocalServerApp.server = BookServer.start(port, LocalServerApp.data);
		}
		// The retry reloads 500 ms after the tap
		host.click("btn_load_error_tips").waitFor(500);
		// The first page of the hot tab holds 20 rows. A pull from the end later appends the
		// remaining 4, giving 24.
		List<String> hot = names(host, "listview_book");
		assertEquals(20, hot.size());
		assertEquals(Arrays.asList("青云志异", "江湖夜雨十年灯"), hot.subList(0, 2));
		assertEquals("林听雨", ((TextView) host.find("book_author")).getText().toString());
		assertEquals("连载中", ((TextView) host.find("book_status")).getText().toString());
		ImageView cover = (ImageView) host.find("book_cover");
		assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

		// The swipes below imply the tab order: 推荐, then hot, then finished. Each swipe to the
		// left moves one tab to the right, and a swipe to the right moves back.
		host.click("推荐");
		assertEquals("青云志异", names(host, "listview_book").get(0));
		assertEquals("城南旧事录", names(host, "listview_book").get(1));
		swipe(host, true);
		assertTrue(checked(host, "btn_tab_hot"));
		swipe(host, true);
		assertTrue(checked(host, "btn_tab_finished"));
		assertEquals("江湖夜雨十年灯", names(host, "listview_book").get(0));
		swipe(host, false);
		assertTrue(checked(host, "btn_tab_hot"));

		// Passing false pulls from the end and loads the next page. The count of 24 shows that the
		// page is appended to the first one, not put in its place.
		host.pull("listview_book", false);
		hot = names(host, "listview_book");
		assertEquals(24, hot.size());
		assertEquals("宫墙柳", hot.get(23));
		// Row 1 is the second hot book, so the detail title must be 江湖夜雨十年灯.
		host.item("listview_book", 1);
		assertEquals("BookDetailActivity", host.top().getClass().getSimpleName());
		assertEquals("江湖夜雨十年灯", text(host, "tv_top_title"));
		assertEquals("沈孤鸿的作品", text(host, "tv_book_author"));
	}

	/** Job 14: the classify tab's three channel grids; a channel opens its list. */
	@Test
	public void classify() {
		// The three grids hold the boy, girl and other channels. Tapping index 1 of the boy grid
		// opens that channel's list with 武侠 as its title.
		AppHost host = new AppHost().launch().click("书城").click("分类");
		assertEquals(Arrays.asList("玄幻", "武侠", "都市"), names(host, "grid_boy_channel"));
		assertEquals(Arrays.asList("言情", "古言"), names(host, "grid_girl_channel"));
		assertEquals(Arrays.asList("完本", "新书"), names(host, "grid_other_channel"));
		host.item("grid_boy_channel", 1);
		assertEquals("ClassifyBookActivity", host.top().getClass().getSimpleName());
		assertEquals("武侠", text(host, "tv_top_title"));
		assertEquals(Arrays.asList("江湖夜雨十年灯", "刀光如雪", "孤城剑影", "笑傲山河", "少年游侠传"),
				names(host, "listview_book"));
	}

	/** Job 15: search, no result, clear, empty box, and the hot words below the bar. */
	@Test
	public void search() {
		AppHost host = new AppHost().launch().click("搜索");
		assertEquals(Arrays.asList("青云志异", "林听雨", "万古剑尊", "江湖", "长安"), names(host, "gv_hotword"));
		// The word is typed with spaces around it. The title then shows 剑, so the spaces are
		// removed before the word is shown and searched.
		host.type("search_edit", " 剑 ").click("btn_search");
		assertEquals("BookListActivity", host.top().getClass().getSimpleName());
		assertEquals("剑", text(host, "tv_top_title"));
		assertEquals(Arrays.asList("万古剑尊", "孤城剑影"), names(host, "listview_book"));
		// Back returns to the search screen, and type puts the new word in the box before the
		// search.
		host.key(KeyEvent.KEYCODE_BACK).type("search_edit", "不存在").click("btn_search");
		assertTrue(names(host, "listview_book").isEmpty());
		assertEquals("没有找到相关数据。", host.toast());
		host.key(KeyEvent.KEYCODE_BACK).click("btn_clear_word");
		assertEquals("", text(host, "search_edit"));
		// An empty box is searched as it is: the server finds nothing
		ShadowToast.reset();
		host.click("btn_search");
		assertEquals("", text(host, "tv_top_title"));
		assertTrue(names(host, "listview_book").isEmpty());
		assertEquals("没有找到相关数据。", host.toast());
		// Index 1 of the hot words is 林听雨. Tapping it searches that word just as a typed one would
		// be searched.
		host.key(KeyEvent.KEYCODE_BACK).item("gv_hotword", 1);
		assertEquals("林听雨", text(host, "tv_top_title"));
		assertEquals(Arrays.asList("青云志异", "星海归途"), names(host, "listview_book"));
	}

	/** Job 16: the detail's facts, the author's books, shelf toggle, read, offline download. */
	@Test
	public void bookDetail() {
		// Row 0 of the hot list is book 1001, and the shelf table is keyed by that id below.
		AppHost host = new AppHost().launch().click("书城").item("listview_book", 0);
		assertEquals("青云志异", text(host, "tv_top_title"));
		assertEquals("林听雨的作品", text(host, "tv_book_author"));
		assertEquals("玄幻", text(host, "book_classify"));
		assertEquals("连载中", text(host, "book_status"));
		assertEquals("2025-01-01", text(host, "book_update_time"));
		assertEquals("第5章 渡口", text(host, "book_last_chapter"));
		assertEquals("共 5 章", text(host, "book_chapter_num"));
		assertTrue(text(host, "book_desc").contains("山村少年误入青云山门"));
		ImageView cover = (ImageView) host.find("book_cover");
		assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

		host.click("tv_book_author");
		assertEquals("AuthorBookActivity", host.top().getClass().getSimpleName());
		assertEquals("林听雨的作品", text(host, "tv_top_title"));
		assertEquals(Arrays.asList("青云志异", "星海归途"), names(host, "listview_book"));
		host.key(KeyEvent.KEYCODE_BACK);

		// The same button toggles the book onto the shelf and off it. The table is checked after
		// each tap.
		host.click("btn_addshelf");
		assertEquals("已加入书架", host.toast());
		assertEquals("青云志异", BookShelfTable.getInstance().getBook("1001").resourceName);
		host.click("btn_addshelf");
		assertEquals("已从书架删除", host.toast());
		assertNull(BookShelfTable.getInstance().getBook("1001"));

		host.click("btn_read");
		assertEquals("ReadActivity", host.top().getClass().getSimpleName());
		BookParcel book = host.top().getIntent().getParcelableExtra("book_info");
		assertEquals("1001", book.resourceId);
		assertEquals("青云志异", book.resourceName);
		// Finishing the reader and settling brings the detail screen back on top before the next
		// click.
		host.top().finish();
		host.settle();

		// Robolectric's network is mobile: the download asks first
		host.click("btn_offline_book");
		assertEquals("当前不是WiFi网络，下载会消耗流量，是否继续？",
				((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString());
		// Until the dialog is confirmed, the book is still not on the shelf.
		assertNull(BookShelfTable.getInstance().getBook("1001"));
		host.click("开始下载");
		assertEquals("已加入下载队列，建议在WiFi环境下下载", host.toast());
		// Confirming puts the book on the shelf with cacheType 4.
		assertEquals(4, BookShelfTable.getInstance().getBook("1001").cacheType);
	}

	/** Paging stops on a short first page, when all are loaded, and on an empty page. */
	@Test
	public void pagingStop() throws Exception {
		// Group 9 gets group 3's 24 rows. The 推荐 tab's first page is therefore full at 20 rows,
		// and that tab may pull for more.
		JSONObject data = LocalServerApp.data();
		JSONArray hot = data.getJSONObject("groups").getJSONArray("3");
		data.getJSONObject("groups").put("9", hot);
		LocalServerApp.data(data);
		AppHost host = new AppHost().launch().click("书城").click("完本");
		// The finished tab's first page is short, so paging is off from the start.
		assertEquals(PullToRefreshBase.Mode.DISABLED, mode(host));
		host.click("推荐");
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, mode(host));
		JSONArray first = new JSONArray();
		for (int i = 0; i < 20; i++) {
			first.put(hot.get(i));
		}
		// Group 9 is cut to exactly its first 20 rows. The second page of 推荐 then comes back
		// empty, and that empty reply turns paging off.
		data.getJSONObject("groups").put("9", first);
		LocalServerApp.data(data);
		host.pull("listview_book", false);
		assertEquals(20, names(host, "listview_book").size());
		assertEquals(PullToRefreshBase.Mode.DISABLED, mode(host));
		// The hot tab loads its last 4 rows, reaching 24. With every row loaded, paging turns off.
		host.click("热门").pull("listview_book", false);
		assertEquals(24, names(host, "listview_book").size());
		assertEquals(PullToRefreshBase.Mode.DISABLED, mode(host));
	}

	/** The author list keeps only the author's books, though the search also matches names. */
	@Test
	public void authorFilter() throws Exception {
		JSONObject data = LocalServerApp.data();
		// Renaming book index 1 to include the author's name makes a name search match it, while
		// the author field stays unchanged.
		data.getJSONArray("books").getJSONObject(1).put("resourcename", "林听雨外传");
		LocalServerApp.data(data);
		AppHost host = new AppHost().launch().click("书城").item("listview_book", 0).click("tv_book_author");
		assertEquals(Arrays.asList("青云志异", "星海归途"), names(host, "listview_book"));
		host.key(KeyEvent.KEYCODE_BACK).key(KeyEvent.KEYCODE_BACK)
				.click("搜索").type("search_edit", "林听雨").click("btn_search");
		// The search also returns the renamed book, while the author list above kept only the two
		// books by that author.
		assertEquals(Arrays.asList("青云志异", "林听雨外传", "星海归途"), names(host, "listview_book"));
	}

	// ----- helpers -----



	private static String text(AppHost host, String name) {
		return ((TextView) host.find(name)).getText().toString();
	}

	private static boolean checked(AppHost host, String name) {
		return ((CompoundButton) host.find(name)).isChecked();
	}

	private static PullToRefreshBase.Mode mode(AppHost host) {
		return ((PullToRefreshBase<?>) host.find("listview_book")).getMode();
	}

	/** The names a visible list or grid holds: book names, channel names or words. */
	private static List<String> names(AppHost host, String name) {
		View view = host.find(name);
		// A pull-to-refresh wrapper is not itself an AdapterView, so the adapter is read from its
		// refreshable view.
		AdapterView<?> list = (AdapterView<?>) (view instanceof PullToRefreshBase
				? ((PullToRefreshBase<?>) view).getRefreshableView() : view);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Items of any other type are skipped, so the result can be shorter than getCount.
			Object item = list.getItemAtPosition(i);
			if (item instanceof BookEntity) {
				out.add(((BookEntity) item).resourceName);
			} else if (item instanceof com.ixvilio.kuaikan.entity.ClassifyEntity) {
				out.add(((com.ixvilio.kuaikan.entity.ClassifyEntity) item).name);
			} else if (item instanceof String) {
				out.add((String) item);
			}
		}
		return out;
	}

	/** Drags the book city's pager one page to the left (next) or to the right. */
	private static void swipe(AppHost host, boolean left) {
		View pager = host.find("pager");
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		// The drag runs along the pager's middle row. It starts at 80% of the width for a left
		// drag or 20% for a right drag, and it travels 60% of the width. For a width of 320, a
		// left drag goes from 256 to 64.
		float y = at[1] + pager.getHeight() / 2f;
		float from = at[0] + pager.getWidth() * (left ? 0.8f : 0.2f);
		float by = (left ? -0.6f : 0.6f) * pager.getWidth();
		long now = SystemClock.uptimeMillis();
		host.top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves are sent 20 ms apart. The release follows at 220 ms, 20 ms after the last
		// move, at the end point.
		for (int i = 1; i <= 10; i++) {
			host.top().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
					from + by * i / 10, y, 0));
		}
		host.top().dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, from + by,
				y, 0));
		// The pager settles on its page within 600 ms of the release
		host.waitFor(600);
	}
}
