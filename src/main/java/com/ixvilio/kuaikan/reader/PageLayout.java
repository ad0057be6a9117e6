/*
 * Computes the reader's page geometry from dimension resources and the screen size into shared
 * static fields, then fits a paragraph string onto one page line by line. initLayout must run
 * first, since it sets the paddings, header height, contentHeight and contentWidth.
 * adjustForStatusBar then narrows availableHeight by the stored status bar height unless the
 * reader is full screen. layoutText reads contentWidth, availableHeight and indentUnit together
 * with PageRenderer's body paint and font height. Every later call sees whatever the latest of
 * these calls stored.
 */
package com.ixvilio.kuaikan.reader;

import android.content.Context;
import android.content.res.Resources;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.libs.util.DeviceUtil;

public final class PageLayout {
    /** 段首缩进的一个单元的宽度 */
    public static float[] indentUnit = null;
    
    private static int paddingRight = 0;
    
    /** 标题的行高 */
    public static int titleLineHeight = 0;
    
    /** 最底部的距离 */
    public static int paddingBottom = 0;
    
    /** 内容的总高度*/
    public static int contentHeight = 0;
    
    /** 左边距 */
    public static int paddingLeft = 0;
    
    /** 内容的总宽度*/
    public static int contentWidth = 0;
    
    /** 标题区域的高度*/
    public static int headerHeight = 0;
    
    /** 可用高度*/
    public static int availableHeight = 0;
    
    /** 屏幕高度减去底部距离和状态栏高度 */
    public static int usableHeight = 0;
    
    /**
     * 初始化页面布局
     * 
     * @param ctx
     *            当前上下文，用于获取尺寸和字号
     */
    public static void initLayout(Context ctx) {
    	
        // One-slot array whose value layoutText doubles for paragraph indents; its element starts
        // at 0.
        indentUnit = new float[1];
        
        Resources r = ctx.getResources();
        // Adding 0.5 before the int cast rounds each pixel dimension to the nearest integer, e.g.
        // 12.6 becomes 13 while 12.4 becomes 12.
        paddingBottom = (int) (r.getDimension(R.dimen.reader_panel_padding_bottom) + 0.5f);
        paddingLeft = (int) (r.getDimension(R.dimen.reader_panel_padding_left) + 0.5f);
        paddingRight = (int) (r.getDimension(R.dimen.reader_panel_padding_right) + 0.5f);
        int marginTop = (int) (r.getDimension(R.dimen.reader_content_margin_top) + 0.5f);
        int marginBottom = (int) (r.getDimension(R.dimen.reader_content_margin_bottom) + 0.5f);
        
        float fontHeight = DeviceUtil.getFontHeight(r.getDimension(R.dimen.font_reader_title));
        titleLineHeight = (int) fontHeight;
        // The title line is added twice, once truncated and once as the raw font height; e.g.
        // marginTop 20 and fontHeight 30.7 give 20 + 30 + 30.7 = 80.7, cast to 80.
        headerHeight = (int) (marginTop + titleLineHeight + fontHeight);
        // The footer reserves one title-font line plus the bottom padding and bottom margin.
        int footerHeight = (int) (fontHeight + (paddingBottom + marginBottom));
        
        // The text area is the screen height left between header and footer; availableHeight
        // starts equal to it until adjustForStatusBar narrows it.
        contentHeight = DeviceUtil.SCREEN_HEIGHT - headerHeight - footerHeight;
        availableHeight = contentHeight;
        
        // Line width available to text, used by layoutText to decide where a line wraps.
        contentWidth = DeviceUtil.SCREEN_WIDTH - paddingLeft - paddingRight;
    }

    /**
     * 除去状态栏和底部空白，全屏状态时，只去掉底部空白
     * 
     * @param isFullScreen
     *            是否全屏
     */
    public static void adjustForStatusBar(boolean isFullScreen) {
        int statusBarHeight = 0;
        // Only outside full screen is the stored status bar height subtracted; in full screen both
        // heights lose only what initLayout already removed.
        if (!isFullScreen) {
        	statusBarHeight = AppPreferences.getInstance().getInt("status_bar_height");
        }
        
        availableHeight = contentHeight - statusBarHeight;
        // Unlike availableHeight, this is measured from the full screen height and ignores the
        // header.
        usableHeight = DeviceUtil.SCREEN_HEIGHT - paddingBottom - statusBarHeight;
    }
    
    /**
     * 根据页面大小布局文字段落
     * 
     * @param fileOffset
     *            开始布局的偏移
     * @param paragraph
     *            段落文本
     * @param textLength
     *            段落文本的长度
     * @return 通过页面布局，返回一页的信息
     */
    public static TextPage layoutText(int fileOffset, String paragraph, int textLength) {
        // Returns null for null text, a start offset at or past the end, or a length that does not
        // match the string.
        if (paragraph == null)
            return null;
        
        if(fileOffset >= textLength)
        	return null;
        
        if(paragraph.length() != textLength)
        	return null;
        

        // Font top is negative and descent positive, so their sum's absolute value serves as the
        // first line's Y; e.g. top -30 and descent 8 give 22.
        float topLineHeight = PageRenderer.bodyPaint.getFontMetrics().descent
                + PageRenderer.bodyPaint.getFontMetrics().top;
        //每页的开始Y
        float curHeight = Math.abs(topLineHeight);

        float[] charWidth = new float[] { 0 };
        int curLineWidth = 0;
        
        StringBuffer sb = new StringBuffer();
        TextSegment tSegment = new TextSegment();
        // At offset 0 the first line is indented two units and starts lower, at 140 ×
        // SCALED_DENSITY instead of one line height.
        if (fileOffset == 0) {
            curLineWidth = (int) indentUnit[0] * 2;
            tSegment.x = (int) indentUnit[0] * 2;
            curHeight = 140 * DeviceUtil.SCALED_DENSITY;
        }
        
        // 创建文字段落的信息对象
        TextPage pi = new TextPage();
        // length counts characters consumed from startOffset, so the next page can begin at
        // startOffset + length.
        pi.startOffset = fileOffset;
        pi.length = 0;
        pi.startY = curHeight;

        // 遍历段落，每次添加一个字直到写满一行，并记录
        while (fileOffset < textLength) {
            String strChar = paragraph.substring(fileOffset, fileOffset + 1);
            // Fills charWidth[0] with the width of this one character; the wrap check below reads
            // it.
            PageRenderer.bodyPaint.getTextWidths(strChar, charWidth);
            char curChar = paragraph.charAt(fileOffset);
            // A newline closes the current line and starts an indented one; an empty buffer, as
            // with consecutive newlines, only resets the indent without adding a line.
            if (curChar == '\n') {
                if (sb.length() > 0) {
                    tSegment.text = sb.toString();
                    pi.lines.add(tSegment);
                    // The page ends when less than one line height remains below; the leftover gap
                    // minus half a line goes to extraSpacing. The return comes before length is
                    // incremented, so the next page begins at this newline.
                    if (availableHeight - curHeight < PageRenderer.fontHeight) {
                        pi.extraSpacing = availableHeight - curHeight - PageRenderer.fontHeight * 0.5f;
                        return pi;
                    }
                    // Paragraph breaks advance 1.5 line heights, wider than the 1.2 used for
                    // wrapped lines.
                    curHeight += PageRenderer.fontHeight * 1.5f;
                    
                    tSegment = new TextSegment();
                    tSegment.x = (int) indentUnit[0] * 2;
                    sb.delete(0, sb.length());
                    curLineWidth = (int) indentUnit[0] * 2;
                } else {
                    tSegment.x = (int) indentUnit[0] * 2;
                    curLineWidth = (int) indentUnit[0] * 2;
                }
                pi.length++;
            } else if (curChar == '\t') {
            	// Tabs are consumed and counted but neither drawn nor measured.
            	pi.length++;
            } else {
                // Wrap when the next character no longer fits; that character starts the new line,
                // so charWidth must hold its width.
                if (contentWidth - curLineWidth < charWidth[0]) {
                    // E.g. contentWidth 300, curLineWidth 290 and a character 18 wide leave 10 <
                    // 18, so the line wraps and this character opens the next line.
                    tSegment.text = sb.toString();
                    pi.lines.add(tSegment);
                    // The full line is added first, then the check asks whether another line fits;
                    // the return skips length++, so the unplaced character starts the next page.
                    if (availableHeight - curHeight < (int) PageRenderer.fontHeight) {
                        pi.extraSpacing = availableHeight - curHeight - PageRenderer.fontHeight  * 0.20000005f - 5;
                        return pi;
                    }
                    curHeight += PageRenderer.fontHeight * 1.2f;
                    
                    tSegment = new TextSegment();
                    sb.delete(0, sb.length());
                    sb.append(strChar);
                    // The new line's width starts from the carried-over character rather than from
                    // an indent.
                    curLineWidth = (int) charWidth[0];
                } else {
                    sb.append(strChar);
                    curLineWidth += (int) charWidth[0];
                }
                pi.length++;
            }
            
            // At the last character any pending text is flushed as a final line and the loop
            // stops; otherwise the offset advances.
            if (fileOffset < textLength - 1) {
                fileOffset++;
            } else {
                if (sb.length() > 0) {
                    tSegment.text = sb.toString();
                    pi.lines.add(tSegment);
                }
                break;
            }
        }
        return pi;
    }
}
