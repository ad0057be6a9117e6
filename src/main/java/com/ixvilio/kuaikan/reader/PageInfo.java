package com.ixvilio.kuaikan.reader;

/**
 * Header and footer texts of the page being drawn, filled by ChapterPager and drawn by
 * PageRenderer.drawPage.
 */
public final class PageInfo {

	/** header chapter title, at most 12 characters plus ".." */
	public String headerTitle = "";
	/** full chapter name, drawn as the first page's heading */
	public String chapterName = "";
	/** page counter "n/total" */
	public String pageNumber = "";
	/** chapters remaining, "剩N章" */
	public String chaptersLeft = "";
	/** read type label (disk cache or network) */
	public String readType = "";
}
