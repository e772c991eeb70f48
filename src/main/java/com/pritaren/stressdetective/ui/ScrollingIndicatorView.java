/*
 * A ScrollView used as a display-only indicator: user touches are consumed, scroll bars are
 * hidden, and only code can move it, either animated or instantly, to a child's top edge.
 * HeartStatisticsView uses this to show one stress-level image at a time.
 */
package com.pritaren.stressdetective.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollingIndicatorView extends ScrollView {

    public ScrollingIndicatorView(Context context) {
        super(context);
        configureScrollView();
    }

    public ScrollingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureScrollView();
    }

    public ScrollingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureScrollView();
    }

    /**
     * All three constructors call this, so every instance gets the same touch and scroll-bar
     * setup.
     */
    private void configureScrollView() {
        // Returning true consumes every touch, so the ScrollView's own drag handling never runs.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Disable user scrolling for Stress Indicator View
                return true;
            }
        });
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void smoothScrollToY(final View v) {
        // Deferred to the view's message queue, so the child's top is read when the runnable runs
        // rather than at call time.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, v.getTop());
            }
        });
    }

    /**
     * Same as smoothScrollToY but jumps straight to the child without animation.
     */
    public void scrollToY(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, v.getTop());
            }
        });
    }

}
