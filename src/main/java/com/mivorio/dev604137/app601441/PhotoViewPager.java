/*
 * ViewPager that remembers the page last asked for through showPage.
 */
package com.mivorio.dev604137.app601441;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {

    /**
     * The page asked for by showPage, until onPageSelected clears it.
     */
    Integer pendingSelection;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the target before setCurrentItem, so it is already set when the pager announces the
     * page change.
     */
    public void showPage(int position, boolean smoothScroll) {
        pendingSelection = position;
        setCurrentItem(position, smoothScroll);
    }
}
