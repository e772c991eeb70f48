/*
 * A GLSurfaceView subclass that adds only the constructor needed to inflate it from an XML layout.
 */
package com.pritaren.stressdetective.demo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class DemoGLSurfaceView extends GLSurfaceView {

    public DemoGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
