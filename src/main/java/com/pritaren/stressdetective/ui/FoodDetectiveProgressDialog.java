/*
 * A full-screen dialog with no title bar that shows the progress layout and lets callers replace
 * its message text.
 */
package com.pritaren.stressdetective.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritaren.stressdetective.R;

public class FoodDetectiveProgressDialog extends Dialog {
    private String _text = null;
    /**
     * The context is cast to Activity twice, so passing any other Context throws
     * ClassCastException.
     */
    public FoodDetectiveProgressDialog(Context context) {
        super((Activity) context, R.style.Food_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        setOwnerActivity((Activity) context);

        // The window's attribute object is changed in place to centre the dialog and stretch it to
        // the parent's full width and height.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.gravity = Gravity.CENTER;
        layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setMessage(String text) {
        _text = text;

        // Find it on layout.
        TextView t = (TextView)findViewById(R.id.progrss_dialog_text);
        // The guard skips the update when the layout has no view with this id.
        if (t != null)
            t.setText(_text);
    }
}
