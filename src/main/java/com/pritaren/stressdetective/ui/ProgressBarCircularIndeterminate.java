/*
 * Draws a 270-degree arc whose start angle comes from the uptime clock, and asks for another frame
 * at the end of each draw while the view is VISIBLE, so it keeps turning without an animator.
 */
package com.pritaren.stressdetective.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinner: an arc that turns round while the view is shown.
 */
public class ProgressBarCircularIndeterminate extends View {

    /**
     * The paint and bounds are allocated once and reused on every frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 3 dp; at density 2 it is 6 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by the stroke width so the stroke is not cut off at the view's
        // edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // One turn a second, drawn again on the next frame while visible.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(bounds, start, 270, false, paint);
        // Only this view's own visibility is checked; once it is not VISIBLE, no further frame is
        // requested from here.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
