/*
 * Draws one circle per page of the attached ViewPager, filling the one at currentPage, and
 * registers itself as that pager's page change listener. Page selections update currentPage,
 * redraw the view, notify the OnPagerChangedListener and are then passed to the optional
 * ViewPager.OnPageChangeListener. Scroll events are only passed on. A pager has to be set before
 * setCurrentItem, which changes the pager's page as well.
 */
package com.pritaren.stressdetective.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, with the current page filled. It follows the
 * pager and tells its OnPagerChangedListener which page is selected.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Told the position of each page the pager selects.
     */
    public interface OnPagerChangedListener {
        void onPageChanged(int pageNumber);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp; each circle takes a slot of 3 radii, so at density 2 the radius is 8 px and each slot
     * is 24 px.
     */
    private final float radius;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Gets only page numbers; pageChangeListener gets every pager event passed on.
     */
    private OnPagerChangedListener pagerChangedListener;
    /**
     * Index of the filled circle, set by setCurrentItem and onPageSelected.
     */
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition, OnPagerChangedListener listener) {
        // The pager has to be set before setCurrentItem, because that method uses viewPager.
        setViewPager(view, listener);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setViewPager(ViewPager view, OnPagerChangedListener listener) {
        // The old pager is unhooked so it stops calling this view after the switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        pagerChangedListener = listener;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // With no pager set this throws a NullPointerException; currentPage is set here too, so
        // the drawn circle matches the requested item.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The number of circles: the pager's page count, or none before a pager with an adapter is set.
     */
    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one slot is reserved even with zero pages. With 5 pages and an 8 px radius the
        // width is 120 px and the height 24 px, each plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(getCount(), 1) * radius * 3);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 3);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Centres the row horizontally and puts the first centre 1.5 radii into it. For a width of
        // 200, 5 pages and an 8 px radius: (200 - 120) / 2 + 12 = 52, so the centres are at 52,
        // 76, 100, 124 and 148.
        float left = (getWidth() - count * radius * 3) / 2 + radius * 1.5f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page is filled in dark gray; the others are drawn as gray outlines.
            canvas.drawCircle(left + i * radius * 3, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The state is updated and a redraw requested before either listener is told.
        currentPage = position;
        invalidate();
        if (pagerChangedListener != null) {
            pagerChangedListener.onPageChanged(position);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
