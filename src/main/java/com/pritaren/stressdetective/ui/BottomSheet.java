/*
 * The Builder collects menu items inflated into a MenuBuilder, an optional title and a click
 * listener. show() then builds a white vertical LinearLayout with one TextView row per item, puts
 * it in a new dialog pinned to the bottom at full width, and shows it. Each row's click handler
 * reads the Builder's listener field at tap time, so a later listener() call on the same Builder
 * also changes what already-shown rows call.
 */
package com.pritaren.stressdetective.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog at the bottom of the screen: a title and one row per item of a menu resource. A tap on
 * a row dismisses nothing by itself; it hands the item's id to the listener as "which".
 */
public class BottomSheet extends Dialog {

    /**
     * Private, so instances come only from Builder.show(); the no-title window feature is
     * requested here, before any content is set.
     */
    private BottomSheet(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {

        private final Activity activity;
        private final MenuBuilder menu;
        private CharSequence title;
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            this.menu = new MenuBuilder(activity);
        }

        /**
         * Each call appends the resource's items to the same menu, so calling it twice lists both
         * sets in order.
         */
        public Builder sheet(int menuRes) {
            new MenuInflater(activity).inflate(menuRes, menu);
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            final BottomSheet dialog = new BottomSheet(activity);
            // 16 dp in pixels; at a density of 2 this is 32 px of padding on every side of the
            // title and rows.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // With no title set, the rows start at the top of the sheet.
            if (title != null) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTextColor(Color.GRAY);
                titleView.setPadding(padding, padding, padding, padding);
                layout.addView(titleView);
            }
            // Rows follow the menu's item order; an empty menu gives a sheet with only the title,
            // or nothing at all.
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                TextView row = new TextView(activity);
                row.setText(item.getTitle());
                row.setTextColor(Color.BLACK);
                row.setTextSize(18);
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The item's menu id goes in the "which" argument, not the row's
                            // position.
                            listener.onClick(dialog, item.getItemId());
                        }
                    }
                });
                layout.addView(row);
            }
            // The content is set before the window is changed, and the window is then stretched to
            // full width with its content height and pinned to the bottom.
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            return dialog;
        }
    }
}
