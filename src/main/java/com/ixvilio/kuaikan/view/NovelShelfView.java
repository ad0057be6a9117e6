/*
 * Grid view that paints a repeated shelf image behind its items. The shelf drawable is loaded once
 * in the constructor. Each dispatchDraw stretches it to the view width if needed and tiles it
 * downward from the first child's top, then lets GridView draw the children under an
 * anti-aliasing, bitmap-filtering draw filter. Touch handling checks for presses outside any item
 * and then defers to GridView.
 */
package com.ixvilio.kuaikan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ixvilio.kuaikan.R;

public class NovelShelfView extends GridView {

    private Bitmap shelfBitmap;
    private PaintFlagsDrawFilter drawFilter;
    private OnEmptyAreaTouchListener emptyAreaListener;

    public NovelShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable d = context.getResources().getDrawable(R.drawable.bookshelf_item);
        if(d != null) {
            // The drawable is cast to BitmapDrawable, and its bitmap is kept as the tile.
            shelfBitmap = ((BitmapDrawable)d).getBitmap();
        }
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	if (shelfBitmap != null) {
            int heightSpan = 0;
            int width = getWidth();
            int height = getHeight();
            int top = 0;
            int childCount = getChildCount();
            if(childCount > 0) {
                View v = getChildAt(0);
                top = v.getTop();
            }
            final int bw = shelfBitmap.getWidth();
            final int bh = shelfBitmap.getHeight();
            if(bw != width) {
                // The scaled copy replaces the field, so later draws at the same width skip
                // rescaling; only the width changes, and bh stays the tile height.
                shelfBitmap = Bitmap.createScaledBitmap(shelfBitmap, width, bh, false);
            }
    		// Tiles start at the first child's top so shelf rows line up with items; when there
    		// are no children or the top is 0 or less, a fixed 40-pixel offset is used.
    		if(top > 0) {
    			heightSpan = top;
    		}else {
    			heightSpan = 40;
    		}
    		// With top 12, bh 200 and height 600, tiles are drawn at 12, 212 and 412, and the loop
    		// stops at 612.
    		while(heightSpan < height) {
                canvas.drawBitmap(shelfBitmap, 0, heightSpan, null);
                heightSpan += bh;
            }
        }

        // The filter is set after the tiles are drawn, so it applies to the children drawn by
        // super.
        canvas.setDrawFilter(drawFilter);
        super.dispatchDraw(canvas);
}

    public boolean onTouchEvent(android.view.MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // pointToPosition gives INVALID_POSITION when the press lands on no item.
            int pos = pointToPosition((int)event.getX(), (int)event.getY());
            if(pos == INVALID_POSITION) {
                //empty area
                if(emptyAreaListener != null) {
                }
            }
        }
        // Every event still reaches GridView, so scrolling and item clicks keep working.
        return super.onTouchEvent(event);
    };
    public interface OnEmptyAreaTouchListener {
    }
}
