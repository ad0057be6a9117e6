/*
 * Loads one chapter's text, splits it into pages, and tracks which page is shown and which
 * character offset is being read. loadChapterContent either tries the disk cache through
 * CacheLoadTask and falls back to a network task, or goes straight to the network; a cache hit and
 * a network result in onResult both end in applyChapter. applyChapter fills the header fields and
 * starts PagingTask. PagingTask lays out pages off the main thread, swaps them into the page list,
 * selects the page holding readOffset and then calls onChapterReady. The resource id and chapter
 * total it reads are static fields of PageRenderer, so setChapterInfo has to run before any load.
 */
package com.ixvilio.kuaikan.reader;

import android.graphics.Canvas;
import android.os.AsyncTask;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookContentTable;
import com.ixvilio.kuaikan.data.DiskBookCache;
import com.ixvilio.kuaikan.entity.BookChapter;
import com.ixvilio.kuaikan.entity.parser.ChapterRequestParser;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ChapterPager implements TaskEntity.OnResultListener {
	private static final String TAG = ChapterPager.class.getName();

	/**
	 * Null until a chapter is applied or copied in; reset keeps the object and calls its own reset
	 * rather than dropping it.
	 */
	private BookChapter chapter = null;
	/**
	 * Created once by reset and afterwards only cleared and refilled, so it stays non-null for the
	 * pager's whole life.
	 */
	private ArrayList<TextPage> pages = null;
	private PageInfo pageInfo = null;
	/**
	 * One-based chapter number; isFirstChapter compares it with 1 and isLastChapter with
	 * PageRenderer.totalChapters.
	 */
	private int serialId = 0;
	private int pageIndex = 0;
	/**
	 * Character offset into the content that should stay in view; the draw methods set it to the
	 * drawn page's start, and PagingTask uses it to choose pageIndex.
	 */
	private int readOffset = 0;
	private int contentLength = 0;

	/**
	 * Cleared by both reset and copyFrom, so a pager has to be given a listener again after either
	 * call before it reports anything.
	 */
	private ChapterListener listener = null;

	public interface ChapterListener {
		void onChapterReady();
		void onChapterInfo(int serialId, String chapterName, String serialUrl, String siteName);
		void onChapterFailed();
	}

	public ChapterPager() {
		reset();
	}

	/**
	 * Clears position, counters, listener and pages but reuses the page list and PageInfo objects
	 * instead of allocating new ones.
	 */
	public final void reset() {
		pageIndex = 0;
		readOffset = 0;
		contentLength = 0;
		serialId = 0;

		listener = null;
		if (chapter != null) chapter.reset();
		if (pages != null) pages.clear();
		else pages = new ArrayList<TextPage>();

		if (pageInfo == null) pageInfo = new PageInfo();
		else {
			pageInfo.headerTitle = "";
			pageInfo.chapterName = "";
			pageInfo.pageNumber = "";
			pageInfo.chaptersLeft = "";
			pageInfo.readType = "";
		}
	}

	/**
	 * Takes over another pager's chapter, page list and header texts so a chapter turn can show
	 * that chapter without reloading it; the page objects themselves are shared, not laid out
	 * again.
	 */
	public final void copyFrom(ChapterPager src) {
		if (src == null) return;

		serialId = src.serialId;
		contentLength = src.contentLength;

		if (src.chapter != null) {
			// A pager that never loaded a chapter gets its own object, and the chapter id and name
			// travel with the text so the position saved after a chapter turn names the right one.
			if (chapter == null) chapter = new BookChapter();
			chapter.serialId = src.chapter.serialId;
			chapter.serialName = src.chapter.serialName;
			chapter.resourceId = src.chapter.resourceId;
			chapter.content = src.chapter.content;
			chapter.siteName = src.chapter.siteName;
			chapter.serialUrl = src.chapter.serialUrl;
		}
		if (pageInfo != null && src.pageInfo != null) {
			// Blanked because drawPage recomputes it from the index on every draw.
			pageInfo.pageNumber = "";
			pageInfo.headerTitle = src.pageInfo.headerTitle;
			pageInfo.chapterName = src.pageInfo.chapterName;
			pageInfo.chaptersLeft = src.pageInfo.chaptersLeft;
			pageInfo.readType = src.pageInfo.readType;
		}
		if (pages != null) {
			pages.clear();
			pages.addAll(src.pages);
		}

		// The position always restarts at zero; callers then pick drawFirstPage or drawLastPage,
		// which set the index they need.
		readOffset = 0;
		pageIndex = 0;
		listener = null;
	}

	public final void setListener(ChapterListener listener) {
		this.listener = listener;
	}

	public final void loadChapter(int serialId) {
		loadChapterContent(serialId, null);
	}

	/**
	 * Ids below 1 are treated as chapter 1. A null chapterUrl tries the disk cache before the
	 * network, while a given url skips the cache and requests that chapter directly.
	 */
	public final void loadChapterContent(int serialId, String chapterUrl) {
		if (serialId <= 0) {
			serialId = 1;
		}
		this.serialId = serialId;

		// Example: with 20 chapters and serialId 5, the label counts 15 chapters left.
		int restCount = PageRenderer.totalChapters - serialId;
		pageInfo.chaptersLeft = "剩" + restCount + "章";

		if (chapterUrl == null) {
			String url = ApiUrls.buildUrl(15) + "&resourceid=" + PageRenderer.resourceId + "&serialid=" + this.serialId;
			TaskEntity taskEntity = TaskExecutor.getTaskEntity(url, this,
					ChapterRequestParser.getInstance(BookContentTable.getInstance()));
			// The network entity is only built here; CacheLoadTask submits it only when the cache
			// has no copy.
			new CacheLoadTask(taskEntity).execute();
		} else {
			String chapter_location = "";
			try {
				// UTF-8 is a charset every Java platform must support, so the catch is not reached
				// in practice.
				chapter_location = URLEncoder.encode(chapterUrl, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = ApiUrls.buildUrl(15) + "&resourceid=" + PageRenderer.resourceId + "&serialid=" + this.serialId +
					"&readSerialid=" + this.serialId + "&serialurl=" + chapter_location;
			LogUtil.d("readChapterContent >>> url=" + url + ", chapter_url=" + chapterUrl);
			TaskEntity taskEntity = TaskExecutor.getTaskEntity(url, this,
					ChapterRequestParser.getInstance(BookContentTable.getInstance()));
			TaskExecutor.put(taskEntity);
		}
	}

	public final void drawFirstPage(Canvas canvas, PageRenderer renderer) {
		pageIndex = 0;
		TextPage page = pageAt(pageIndex);
		if (page != null) {
			readOffset = page.startOffset;
			drawPage(canvas, renderer, page);
		}
	}

	public final void drawLastPage(Canvas canvas, PageRenderer renderer) {
		// With no pages the index becomes -1; pageAt then returns null so nothing is drawn, and
		// isFirstPage still treats the pager as being on its first page.
		pageIndex = pages.size() - 1;
		TextPage page = pageAt(pageIndex);
		if (page != null) {
			readOffset = page.startOffset;
			drawPage(canvas, renderer, page);
		}
	}

	public final void drawCurrentPage(Canvas canvas, PageRenderer renderer) {
		TextPage page = pageAt(pageIndex);
		if (page != null) {
			readOffset = page.startOffset;
			drawPage(canvas, renderer, page);
		}
	}

	private void drawPage(Canvas canvas, PageRenderer renderer, TextPage page) {
		if (page != null) {
			// The label is one-based: index 0 shows "1/N" and index 4 of 10 pages shows "5/10".
			int pageNo = pageIndex;
			if (pageNo <= 0) pageNo = 1;
			else if (pageNo > pages.size()) pageNo = pages.size();
			else pageNo += 1;

			pageInfo.pageNumber = pageNo + "/" + pages.size();
			renderer.drawPage(canvas, page, pageInfo);
		}
	}

	public final void nextPage() {
		if (!isLastPage()) pageIndex++;
	}

	public final void prevPage() {
		if (!isFirstPage()) pageIndex--;
	}

	/**
	 * Returns null for an empty list or an out-of-range index, which every caller treats as
	 * nothing to draw.
	 */
	private TextPage pageAt(int index) {
		if (pages == null || pages.isEmpty() || index < 0 || index >= pages.size()) {
			return null;
		}
		return pages.get(index);
	}

	/**
	 * Lays out a single page at readOffset straight from the content, so something can be shown
	 * before a full re-pagination finishes; the chapter must already be loaded.
	 */
	public final void drawAtOffset(Canvas canvas, PageRenderer renderer) {
		TextPage firstPage = PageLayout.layoutText(readOffset, chapter.content, contentLength);
		drawPage(canvas, renderer, firstPage);
	}

	public final void paginate() {
		new PagingTask().execute();
	}

	public final int getSerialId() {
		return this.serialId;
	}

	public final String getChapterName() {
		return chapter != null ? chapter.serialName : null;
	}

	public final int getCurrentPageStart() {
		return pageAt(this.pageIndex) == null ? 0 : pageAt(this.pageIndex).startOffset;
	}

	/**
	 * Takes effect when the next PagingTask finishes and selects the page containing this offset.
	 */
	public final void setReadOffset(int offset) {
		this.readOffset = offset;
	}

	public final int getPageIndex() {
		return this.pageIndex;
	}

	public final boolean isFirstPage() {
		return this.pageIndex <= 0;
	}

	/**
	 * An empty list also counts as the last page, since pageIndex 0 is not below size - 1 = -1.
	 */
	public final boolean isLastPage() {
		return this.pages == null || this.pageIndex >= pages.size() - 1;
	}

	public final boolean isFirstChapter() {
		return this.serialId == 1;
	}

	public final boolean isLastChapter() {
		return this.serialId == PageRenderer.totalChapters;
	}

	/**
	 * Index 0 is used when the chapter came from the disk cache and 1 when it came from the
	 * network.
	 */
	private void setReadType(int readTypeIndex) {
		pageInfo.readType = PageRenderer.readTypes[readTypeIndex];
	}
	
	private void applyChapter(BookChapter chapter) {
		if (chapter != null) {
			this.chapter = chapter;
			contentLength = this.chapter.content.length();

			// Header title is limited to 12 characters plus "..", while the untruncated name goes
			// to pageInfo.chapterName for the first-page heading.
			if (chapter.serialName.length() > 12) {
				pageInfo.headerTitle = chapter.serialName.substring(0, 12) + "..";
			} else {
				pageInfo.headerTitle = chapter.serialName;
			}
			pageInfo.chapterName = chapter.serialName;
		}
		new PagingTask().execute(); // 开始分页
		// Fires before paging finishes, so the listener can start loading neighbouring chapters
		// while this one is still being laid out.
		if (listener != null) listener.onChapterInfo(chapter.serialId, chapter.serialName, chapter.serialUrl, chapter.siteName);

		LogUtil.d(TAG, "onReadFinish() >> chapter_id=" + this.serialId);
	}

	/**
	 * Lays out the whole chapter page by page, each page starting where the previous one ended.
	 */
	final class PagingTask extends AsyncTask<String, Integer, Object> {
		// Filled off the main thread and moved into pages on it, so a draw never reads a list
		// being refilled.
		private final ArrayList<TextPage> laidOut = new ArrayList<TextPage>();

		@Override
		protected final Object doInBackground(String... params) {
			if (pages == null || chapter == null || chapter.content == null) {
				// Returning -1 makes onPostExecute keep the old pages and skip the listener.
				return -1;
			}

			int offset = 0;
			while (true) {
				TextPage nextPage = PageLayout.layoutText(offset, chapter.content, contentLength);
				if (nextPage == null || nextPage.lines.size() <= 0) {
					break;
				}
				laidOut.add(nextPage);
				// Example: a page starting at 0 with length 480 makes the next page start at
				// offset 480.
				offset = nextPage.startOffset + nextPage.length;
			}
			return 0;
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			int code = ((Integer) result).intValue();
			if (code == 0) {
				pages.clear();
				pages.addAll(laidOut);
				if (pages.isEmpty()) {
					pageIndex = 0;
				} else {
					// Example: with pages covering [0,480), [480,960) and [960,1440), a readOffset
					// of 1000 selects index 2; if no page contains the offset, pageIndex keeps its
					// earlier value.
					for (int i = 0; i < pages.size(); i++) {
						TextPage item = pages.get(i);
						if (readOffset >= item.startOffset && readOffset < item.startOffset + item.length) {
							pageIndex = i;
							break;
						}
					}
				}
				if (listener != null) listener.onChapterReady();
				LogUtil.d(TAG, "onPagingFinish() >> chapter_id=" + serialId);
			} else {
				LogUtil.d(TAG, "onPagingError() >> chapter_id=" + serialId);
			}
		}
	}

	/**
	 * Reads the cached chapter on a background thread and submits the pending network request only
	 * on a cache miss.
	 */
	final class CacheLoadTask extends AsyncTask<String, Integer, Object> {
		private TaskEntity pendingEntity = null;

		public CacheLoadTask(TaskEntity pendingEntity) {
			this.pendingEntity = pendingEntity;
		}

		@Override
		protected final Object doInBackground(String... params) {
			// Reads the serialId field when the task runs, not when the task was created.
			BookChapter cached = DiskBookCache.getInstance().getChapter(PageRenderer.resourceId, serialId);
			return cached;
		}

		@Override
		protected final void onPostExecute(Object result) {
			if (result == null) {
				TaskExecutor.put(pendingEntity);
			} else {
				setReadType(0);
				applyChapter((BookChapter) result);
			}
		}
	}

	@Override
	public void onResult(TaskEntity entity) {
		// A missing result returns without telling the listener anything.
		if (entity == null || entity.outObject == null) return;
		setReadType(1);
		applyChapter((BookChapter) entity.outObject);
	}

	@Override
	public void onError(TaskEntity entity) {
		if (listener != null) {
			listener.onChapterFailed();
			// reset also drops the listener, so a later failure on this pager is not reported
			// until a new listener is set.
			reset(); // 读取失败，重置pager
		}
		LogUtil.d(TAG, "onError() >> chapter_id=" + serialId + ", error=" + entity.errorMsg.getErrorMsg());
	}
}
