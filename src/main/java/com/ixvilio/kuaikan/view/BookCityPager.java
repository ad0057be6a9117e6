package com.ixvilio.kuaikan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The book city's pager, which sits inside the main pager. Support r7's ViewPager does not report
 * that it can scroll, so the main pager would take every swipe; this one reports it while there is
 * a page on that side.
 */
public class BookCityPager extends ViewPager {

    public BookCityPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction is leftward: true unless on the first page; otherwise true unless
        // on the last. An adapter must be set.
        return direction < 0 ? getCurrentItem() > 0 : getCurrentItem() < getAdapter().getCount() - 1;
    }
}
