package com.pritaren.stressdetective.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws android:foreground (a touch ripple or highlight) over its children.
 */
public class ForegroundLinearLayout extends LinearLayout {

    /**
     * Adds nothing to LinearLayout; the two constructors cover creation from code and from XML.
     */
    public ForegroundLinearLayout(Context context) {
        super(context);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
