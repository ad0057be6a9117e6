/*
 * Draws reader pages on a pair of canvases and moves between chapters using three ChapterPager
 * instances, one for the current chapter and one for each neighbour. openChapter loads the current
 * chapter, and when its PagerCallback receives the chapter info it loads both neighbours. turnPage
 * draws the target page on the back canvas, either moving within the chapter or drawing a
 * neighbour's edge page. For a chapter crossing, finishTurn then shifts the pager contents and
 * loads the new neighbour. The body paint, font height, resource id, chapter count and read-type
 * labels are static, so the most recently constructed renderer sets them for every pager.
 */
package com.ixvilio.kuaikan.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;

import com.ixvilio.kuaikan.R;
import com.ixvilio.libs.util.DeviceUtil;
import com.ixvilio.libs.util.LogUtil;

import java.util.Calendar;

public class PageRenderer {
	private final String tag = PageRenderer.class.getSimpleName();

	/**
	 * Static and replaced on every construction; drawLines and setTextSize both use it.
	 */
	public static Paint bodyPaint = null;
	private static Paint headerPaint = null;
	/**
	 * Base line height used by drawLines for its line steps; setTextSize recomputes it.
	 */
	public static float fontHeight = 0.0F;

	/**
	 * Set by setChapterInfo and read by ChapterPager when it builds request URLs, reads the disk
	 * cache and checks chapter bounds.
	 */
	public static String resourceId = "";
	public static int totalChapters = 0;
	public static String[] readTypes = null;

	/**
	 * turnPage and finishTurn each swap these two, so a turn followed by its finish leaves them in
	 * their starting roles, while between the two calls the roles are exchanged.
	 */
	private Canvas pageCanvas = null;
	private Canvas backCanvas = null;
	private Bitmap background = null;
	
	private int bgColor = 0, textColor = 0;
	private String bookTitle = "";
	/**
	 * Battery fill fraction from 0 to 1, set by setProgress from a percentage.
	 */
	private float progress = 0.0F;
	private float
		batteryHeight = 0.0F,
		batteryWidth = 0.0F,
		batteryHeadHeight = 0.0F,
		batteryHeadWidth = 0.0F;

	/**
	 * Package-private so PagerCallback can create the neighbour pagers and reload them.
	 */
	ChapterPager currentPager = null;
	ChapterPager prevPager = null;
	ChapterPager nextPager = null;
	PageListener listener = null;

	private float textSize = 0.0F;
	/**
	 * Set false by openChapter and true by PagerCallback once paging finishes; refreshPage draws
	 * nothing while it is false.
	 */
	boolean chapterReady = false;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Width of "00:00" in the header paint, used to place the battery just after the clock.
	 */
	private float timeWidth = 0.0F;
	/**
	 * Set when turnPage crosses into a neighbouring chapter; finishTurn shifts the pagers only
	 * when it is set and then clears it.
	 */
	private boolean flipping = false;

	public interface PageListener {
		void onContentLoaded();
		void onChapterInfo(int serialId, String chapterName, String serialUrl, String siteName);
		void onPageChanged(int pageIndex, int pageStart);
		void onChapterSwitched(int flipMode, int chapterId, String chapterName);
		void onLoadFailed();
	}

	/**
	 * Reads the read-type labels and battery sizes from resources before the paints and page
	 * layout are set up.
	 */
	public PageRenderer(Context context) {
		readTypes = context.getResources().getStringArray(R.array.book_read_type);
		batteryHeight = context.getResources().getDimension(R.dimen.battery_height);
		batteryWidth = context.getResources().getDimension(R.dimen.battery_width);
		batteryHeadHeight = context.getResources().getDimension(R.dimen.battery_head_height);
		batteryHeadWidth = context.getResources().getDimension(R.dimen.battery_head_width);

		initPaints(context);
	}

	private void initPaints(Context context) {
		bodyPaint = new Paint();
		bodyPaint.setAntiAlias(true);
		bodyPaint.setTypeface(Typeface.SERIF);
		// Computed for size 36 before any text size is applied; setTextSize recomputes it for the
		// real size.
		fontHeight = DeviceUtil.getFontHeight(bodyPaint, 36.0f);

		headerPaint = new Paint();
		headerPaint.setAntiAlias(true);
		headerPaint.setTypeface(Typeface.DEFAULT);
		float titleSize = context.getResources().getDimension(R.dimen.font_reader_title);
		headerPaint.setTextSize(titleSize);
		// One width per character of "00:00", summed into timeWidth.
		float[] widths = new float[5];
		headerPaint.getTextWidths("00:00", widths);
		for (int i = 0; i < widths.length; i++) {
			this.timeWidth += widths[i];
		}

		PageLayout.initLayout(context);
	}

	public final void setListener(PageListener listener) {
		this.listener = listener;
	}

	public final void setCanvases(Canvas pageCanvas, Canvas backCanvas) {
		this.pageCanvas = null;
		this.backCanvas = null;

		this.pageCanvas = pageCanvas;
		this.backCanvas = backCanvas;
	}

	/**
	 * Strips both bracket styles before wrapping the title in 《》, so brackets never double up; a
	 * title longer than 10 characters keeps its first 10 followed by "...". A null title keeps the
	 * previous book title, but the id and count are still set.
	 */
	public final void setChapterInfo(String title, String resourceId, int totalCount) {
		if (title != null) {
			title = title.replace("《", "").replace("》", "").replace("<<", "").replace(">>", "");
			if (title.length() > 10) {
				this.bookTitle = "《" + title.substring(0, 10) + "...》";
			} else {
				this.bookTitle = "《" + title + "》";
			}
		}
		PageRenderer.resourceId = resourceId;
		PageRenderer.totalChapters = totalCount;
	}

	public final void openChapter(int chapterId, int offset) {
		openChapter(chapterId, offset, null);
	}
	
	/**
	 * Reuses or creates the current pager and gives it a new PagerCallback. The offset makes the
	 * finished paging land on the page that contains it, and chapterReady stays false until then.
	 */
	public final void openChapter(int chapterId, int offset, String chapterUrl) {
		if (currentPager == null) {
			currentPager = new ChapterPager();
		} else {
			currentPager.reset();
		}
		this.chapterReady = false;
		currentPager.setListener(new PagerCallback(this));
		currentPager.setReadOffset(offset);
		currentPager.loadChapterContent(chapterId, chapterUrl);
	}

	final void refreshPage() {
		if (currentPager == null || !chapterReady) {
			return;
		}
		if (currentPager.getPageIndex() != 9) {
			LogUtil.d(tag, "refreshPage()  >> ");
		}
		currentPager.drawCurrentPage(this.pageCanvas, this);
	}

	// flipMode 2: next page, 1: previous page
	public final void turnPage(int flipMode) {
		swapCanvases();

		// Mode 2 moves forward and mode 1 moves back; the target page is drawn on the back canvas
		// after the swap.
		if (flipMode == 2) {
			if (!currentPager.isLastPage()) {
				currentPager.nextPage();
				currentPager.drawCurrentPage(this.backCanvas, this);
			}
			else {
				// With no next pager, the listener hears onLoadFailed and the method returns
				// without setting flipping or reporting a page change.
				if (nextPager == null && listener != null) {
					listener.onLoadFailed();
					return;
				}
				if (nextPager != null) {
					nextPager.drawFirstPage(this.backCanvas, this);
				}
				flipping = true;
			}
		}
		else if (flipMode == 1) {
			if (!currentPager.isFirstPage()) {
				currentPager.prevPage();
				currentPager.drawCurrentPage(this.backCanvas, this);
			}
			else {
				// At the first page with no previous chapter loaded, the turn is cancelled the same
				// way.
				if (prevPager == null && listener != null) {
					listener.onLoadFailed();
					return;
				}
				if (prevPager != null) {
					prevPager.drawLastPage(this.backCanvas, this);
				}
				flipping = true;
			}			
		}
		// On a chapter crossing this still reports the current chapter's position, since the
		// pagers shift only in finishTurn.
		if (listener != null) listener.onPageChanged(currentPager.getPageIndex(), currentPager.getCurrentPageStart());
	}

	private void swapCanvases() {
		Canvas temp = this.pageCanvas;
		this.pageCanvas = this.backCanvas;
		this.backCanvas = temp;
	}

	/**
	 * Swaps the canvases back. After a chapter crossing it copies contents along the pagers
	 * instead of swapping the objects, then reloads the pager that fell off the end. copyFrom and
	 * reset clear listeners, so none of the three pagers calls back into this renderer afterwards.
	 */
	public final void finishTurn(int flipMode) {
		swapCanvases();
		if (flipMode == 2) {
			if (!flipping) {
				return;
			}
			// The order matters: the current chapter has to reach prevPager before nextPager's
			// content overwrites it.
			prevPager.copyFrom(currentPager);
			currentPager.copyFrom(nextPager);
			currentPager.drawFirstPage(this.backCanvas, this);

			if (!currentPager.isLastChapter()) {
				// Example: moving forward into chapter 7 loads chapter 8 into nextPager.
				int serialId = currentPager.getSerialId() + 1;
				nextPager.reset();
				nextPager.loadChapter(serialId);
			}
			// Told of the last chapter too, which has no chapter after it to load.
			if (listener != null) listener.onChapterSwitched(flipMode, currentPager.getSerialId(), currentPager.getChapterName());
			flipping = false;
		}
		else if (flipMode == 1) {
			if (!flipping) {
				return;
			}
			nextPager.copyFrom(currentPager);
			currentPager.copyFrom(prevPager);
			currentPager.drawLastPage(this.backCanvas, this);

			if (!currentPager.isFirstChapter()) {
				// Example: moving back into chapter 7 loads chapter 6 into prevPager.
				int serialId = currentPager.getSerialId() - 1;
				prevPager.reset();
				prevPager.loadChapter(serialId);
			}
			if (listener != null) listener.onChapterSwitched(flipMode, currentPager.getSerialId(), currentPager.getChapterName());
			flipping = false;
		}
	}

	/**
	 * These getters need openChapter to have created currentPager first.
	 */
	public final int getSerialId() {
		return currentPager.getSerialId();
	}

	public final String getChapterName() {
		return currentPager.getChapterName();
	}

	public final int getPageIndex() {
		return currentPager.getPageIndex();
	}

	public final int getPageStart() {
		return currentPager.getCurrentPageStart();
	}

	/**
	 * A bitmap takes priority over the color in drawPage; the page is redrawn at once.
	 */
	public final void setBackground(Bitmap bg, int color) {
		this.background = bg;
		this.bgColor = color;
		refreshPage();
	}
	
	public final void setBgColor(int color) {
		this.bgColor = color;
		// Clearing the bitmap is what lets the color show.
		this.background = null;
		refreshPage();
	}

	public final void setFullScreen(boolean fullScreen) {
		PageLayout.adjustForStatusBar(fullScreen);
		refreshLayout();
	}

	public final void setTextColor(int color) {
		if (bodyPaint != null && headerPaint != null) {
			bodyPaint.setColor(color);
			headerPaint.setColor(color);
		}
		this.textColor = color;
		refreshPage();
	}

	/**
	 * Does nothing when the size is unchanged; otherwise it recomputes the line height, stores the
	 * width of one full-width character in PageLayout.indentUnit, and lays out every pager again.
	 */
	public final void setTextSize(float newSize) {
		if (this.textSize != newSize) {
			this.textSize = newSize;
			bodyPaint.setTextSize(this.textSize);
			fontHeight = DeviceUtil.getFontHeight(bodyPaint, newSize); 
			
			bodyPaint.getTextWidths("大", PageLayout.indentUnit);
			refreshLayout();
		}
	}

	/**
	 * Draws the current read offset at once, then re-paginates all three pagers. The current
	 * pager's listener is cleared first so that finishing re-pagination does not fire
	 * onChapterReady again.
	 */
	private void refreshLayout() {
		if (currentPager != null) {
			currentPager.drawAtOffset(pageCanvas, this);
			currentPager.setListener(null);
			currentPager.paginate();
		}
		if (nextPager != null) {
			nextPager.paginate();
		}
		if (prevPager != null) {
			prevPager.paginate();
		}
	}

	/**
	 * Paints the background, then the chapter heading if the page starts at offset 0, then the
	 * body lines, the header (book title, chapter title, divider) and the footer (clock, battery,
	 * page number and chapters left).
	 */
	public final void drawPage(Canvas canvas, TextPage page, PageInfo pageInfo) {
		if (canvas == null) return;

		if (background != null) {
			drawBackground(canvas, background);
		} else {
			drawBackgroundColor(canvas, bgColor);
		}

		if (page.startOffset == 0) {
			String chapterName = pageInfo.chapterName;
			float scaledSizeTitle = 30.0f * DeviceUtil.SCALED_DENSITY;
			float scaledSizeBody = 18.0f * DeviceUtil.SCALED_DENSITY;
			float paddingTop = 40.0f * DeviceUtil.SCALED_DENSITY;
			// Example: contentWidth 1000 at scaled density 2 gives a title size of 60 and a body
			// size of 36, so (1000 - 60) / 36 = 26 characters; longer names are cut to 26 plus
			// "..".
			final int maxLetterCount = (PageLayout.contentWidth - (int) scaledSizeTitle) / (int) scaledSizeBody;
			if (maxLetterCount < chapterName.length() - 1) {
				chapterName = chapterName.substring(0, maxLetterCount) + "..";
			}

			canvas.save();
			canvas.translate(PageLayout.paddingLeft, paddingTop + PageLayout.headerHeight); // display chapter name

			Paint chapterPaint = new Paint();
			chapterPaint.setAntiAlias(true);
			chapterPaint.setColor(textColor);
			chapterPaint.setTextSize(scaledSizeTitle);
			RectF titleBox = new RectF();
			titleBox.left = 0.0f;
			titleBox.top = 0.0f;
			titleBox.right = scaledSizeTitle;
			titleBox.bottom = DeviceUtil.getFontHeight(scaledSizeTitle);
			// A filled rounded square one title size wide marks the heading's first character,
			// which is drawn over it in outline using the background color.
			canvas.drawRoundRect(titleBox, 5.0f, 5.0f, chapterPaint);

			// bodyPaint also draws the body text, so its stroke width goes back to 1 after the
			// heading rule.
			bodyPaint.setStrokeWidth(3.0f);
			canvas.drawLine(0, scaledSizeTitle + 20.0f, PageLayout.contentWidth, scaledSizeTitle + 20.0f, bodyPaint);
			bodyPaint.setStrokeWidth(1.0f);

			// draw chapter title
			float offsetY = Math.abs(chapterPaint.getFontMetrics().bottom + chapterPaint.getFontMetrics().top);
			// The baseline drops by |top + bottom| of the title font metrics plus 5 scaled pixels.
			offsetY += 5.0f * DeviceUtil.SCALED_DENSITY;

			canvas.translate(0.0f, offsetY);
			chapterPaint.setTextAlign(Paint.Align.LEFT);
			chapterPaint.setColor(bgColor);
			chapterPaint.setStyle(Paint.Style.STROKE);
			canvas.drawText(chapterName.substring(0, 1), 0.0f, 0.0f, chapterPaint);

			chapterPaint.setTextSize(scaledSizeBody);
			chapterPaint.setStyle(Paint.Style.FILL);
			chapterPaint.setColor(textColor);
			// The rest of the name uses the body size and starts one title size to the right, just
			// past the square.
			canvas.drawText(chapterName.substring(1, chapterName.length()), scaledSizeTitle, 0.0f, chapterPaint);
			canvas.restore();
		}

		drawLines(canvas, page);

		if (pageInfo == null || canvas == null) return;

		// draw book name
		headerPaint.setStrokeWidth(1.0f);
		headerPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(PageLayout.paddingLeft, PageLayout.titleLineHeight);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(bookTitle, 0.0f, 0.0f, headerPaint);
        canvas.restore();

        // draw chapter name
        canvas.save();
        canvas.translate(DeviceUtil.SCREEN_WIDTH - PageLayout.paddingLeft, PageLayout.titleLineHeight);
        headerPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(pageInfo.headerTitle, 0.0f, 0.0f, headerPaint);
        canvas.restore();

        // draw divider below header
        canvas.save();
        canvas.translate(PageLayout.paddingLeft, PageLayout.titleLineHeight + 10);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        // The divider runs from the left padding to the same padding on the right.
        canvas.drawLine(0, 0, DeviceUtil.SCREEN_WIDTH - PageLayout.paddingLeft * 2, 1, headerPaint);
        canvas.restore();

        // draw calendar
        canvas.save();
        canvas.translate(PageLayout.paddingLeft, PageLayout.usableHeight);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        calendar.setTimeInMillis(System.currentTimeMillis());
        canvas.drawText((String)DateFormat.format("kk:mm", calendar), 0.0f, 0.0f, headerPaint);
        canvas.restore();

        // draw battery
        float batteryOffset = PageLayout.paddingLeft + this.timeWidth + 5.0f;
        canvas.save();
        canvas.translate(batteryOffset, PageLayout.usableHeight);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        headerPaint.setStyle(Paint.Style.STROKE);
        headerPaint.setStrokeWidth(1.0f);

        // draw battery body
        canvas.drawRect(0, 0, batteryWidth, -this.batteryHeight, headerPaint);
        // draw battery fill part
        headerPaint.setStyle(Paint.Style.FILL);
        // The fill is inset 3px from the outline, and its width between the insets scales with
        // progress, which runs from 0 to 1.
        canvas.drawRect(3.0f, -3.0f, 3.0f + (this.batteryWidth - 6.0f) * progress, -(this.batteryHeight + -3.0f), headerPaint);

        // draw battery head
        canvas.drawRect(this.batteryWidth, -(this.batteryHeight - this.batteryHeadHeight) / 2.0f, this.batteryWidth + this.batteryHeadWidth, -(this.batteryHeight - this.batteryHeadHeight) / 2.0f - this.batteryHeadHeight, headerPaint);
        canvas.restore();

        // draw reading progress
        canvas.save();
        canvas.translate(DeviceUtil.SCREEN_WIDTH - PageLayout.paddingLeft, PageLayout.usableHeight);
        headerPaint.setTextAlign(Paint.Align.RIGHT);
        // Shows the page label followed by the chapters-left label in parentheses.
        canvas.drawText(pageInfo.pageNumber + " (" + pageInfo.chaptersLeft + ")", 0.0f, 0.0f, headerPaint);
        canvas.restore();
	}

	private final void drawBackground(Canvas canvas, Bitmap bg) {
		if (canvas == null || bg == null) {
			return;
		}
		int bw = bg.getWidth();
		int bh = bg.getHeight();
		// Rounded-up division covers the whole screen: a width of 1080 with a 500-pixel tile needs
		// (1080 + 499) / 500 = 3 columns.
		int ew = (DeviceUtil.SCREEN_WIDTH + bw - 1) / bw;
		int eh = (DeviceUtil.SCREEN_HEIGHT + bh - 1) / bh;

		int left = 0;
		int top = 0;
		canvas.save();
		for (int i = 0; i < eh; i++) {
			left = 0;
			for (int j = 0; j < ew; j++) {
				canvas.drawBitmap(bg, left, top, null);
				left += bw;
			}
			top += bh;
		}
		canvas.restore();
	}

	private final void drawBackgroundColor(Canvas canvas, int color) {
		if (canvas != null) {
			canvas.save();
			canvas.drawColor(color);
			canvas.restore();
		}
	}

	private static void drawLines(Canvas canvas, TextPage page) {
		if (page == null || canvas == null) {
			return;
		}
		canvas.save();
		canvas.translate(PageLayout.paddingLeft, PageLayout.headerHeight);

		int count = page.lines.size();
		float interval = 0.0f;
		if (Math.abs(page.extraSpacing) > 0.0f) {
			// Example: an extraSpacing of 12 over 5 lines adds 3 to each of the 4 gaps.
			interval = page.extraSpacing / (count - 1);
		}
		float offsetY = page.startY;

		for (int i = 0; i < count; i++) {
			TextSegment segment = page.lines.get(i);
			if (segment == null) {
				// A null segment is skipped without moving the baseline down.
				continue;
			}
			if (segment.x > 0 && i > 0) {
				offsetY += fontHeight * 1.5f;
			} else if (i > 0) {
				offsetY += fontHeight * 1.2f;
			}
			if (i > 0) {
				offsetY += interval;
			}
			canvas.drawText(segment.text, segment.x, offsetY, bodyPaint);
		}
		canvas.restore();
	}

	public final void setProgress(int progress) {
		// Example: 75 percent becomes 0.75; it appears at the next draw, since nothing is redrawn
		// here.
		this.progress = progress * 1.0f / 100;
	}

	public final boolean isAtStart() {
		// Also true when no chapter has been opened, as is isAtEnd.
		return currentPager == null || (currentPager.isFirstPage() && currentPager.isFirstChapter());
	}

	public final boolean isAtEnd() {
		return currentPager == null || (currentPager.isLastPage() && currentPager.isLastChapter());
	}
}
