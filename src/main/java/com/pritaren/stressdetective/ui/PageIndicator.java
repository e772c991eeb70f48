package com.pritaren.stressdetective.ui;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Indicator bound to a ViewPager; as an OnPageChangeListener it receives the pager's page events.
 */
public interface PageIndicator extends OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     *
     */
    void setViewPager(ViewPager view, int initialPosition, CirclePageIndicator.OnPagerChangedListener listener);

    /**
     * Bind the indicator to a ViewPager.
     *
     */
    void setViewPager(ViewPager view, CirclePageIndicator.OnPagerChangedListener listener);

    /**
     * Notify the indicator that the pages have changed.
     *
     */
    void notifyDataSetChanged();

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener.
     *
     */
    void setOnPageChangeListener(OnPageChangeListener listener);

}
