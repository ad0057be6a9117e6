/*
 * Connects a ChapterPager's callbacks to its PageRenderer. It marks the chapter ready and redraws,
 * and it forwards failures and chapter info to the renderer's listener. On chapter info it also
 * resets or creates the next and previous pagers and loads the chapters one serial id on either
 * side. The neighbours are reset with no listener, so their loading and paging are not reported
 * back.
 */
package com.ixvilio.kuaikan.reader;

final class PagerCallback implements ChapterPager.ChapterListener {

	final PageRenderer renderer;

	PagerCallback(PageRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void onChapterReady() {
		this.renderer.chapterReady = true;
		// The redraw happens only after chapterReady is set, because refreshPage draws nothing
		// until then.
		this.renderer.refreshPage();
		if (this.renderer.listener != null) this.renderer.listener.onContentLoaded();
	}

	@Override
	public final void onChapterFailed() {
		if (this.renderer.listener != null) this.renderer.listener.onLoadFailed();
	}

	@Override
	public final void onChapterInfo(int serialId, String chapterName, String serialUrl,
			String siteName) {
		if (this.renderer.listener != null) {
			this.renderer.listener.onChapterInfo(serialId, chapterName, serialUrl, siteName);
		}
		if (this.renderer.nextPager == null) {
			this.renderer.nextPager = new ChapterPager();
		} else {
			this.renderer.nextPager.reset();
		}
		// The neighbours are the chapters one serial id either side of this one.
		if (!this.renderer.currentPager.isLastChapter()) {
			this.renderer.nextPager.loadChapter(serialId + 1);
		}

		if (this.renderer.prevPager == null) {
			this.renderer.prevPager = new ChapterPager();
		} else {
			this.renderer.prevPager.reset();
		}
		if (!this.renderer.currentPager.isFirstChapter()) {
			this.renderer.prevPager.loadChapter(serialId - 1);
		}
	}
}
