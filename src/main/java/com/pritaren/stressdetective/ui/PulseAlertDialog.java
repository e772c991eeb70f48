/*
 * A full-screen dialog with no title bar that shows a message and two buttons, both of which only
 * close it. The context must be an Activity because the constructor casts it. setMessage writes
 * into the dialog_message view when the layout has one.
 */
package com.pritaren.stressdetective.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritaren.stressdetective.R;

public class PulseAlertDialog extends Dialog implements OnClickListener {
    private String _text = null;
    public PulseAlertDialog(Context context) {
        super((Activity) context, R.style.Food_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_food_alert);
        setOwnerActivity((Activity) context);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.gravity = Gravity.CENTER;
        layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Both buttons share this dialog as their click listener.
        findViewById(R.id.dialog_later).setOnClickListener(this);
        findViewById(R.id.dialog_take_pulse).setOnClickListener(this);
    }

    public void setMessage(String text) {
        _text = text;

        // Find it on layout.
        TextView t = (TextView)findViewById(R.id.dialog_message);
        // The guard skips the update when the layout lacks the message view.
        if (t != null)
            t.setText(_text);
    }

    @Override
    public void onClick(View v) {
        // Every click, from either button, just dismisses the dialog.
        dismiss();
    }
}
