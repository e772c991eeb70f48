/*
 * Walks a view tree depth first and sets one typeface on each TextView in it. The typeface is
 * loaded from assets only when the first TextView is met, then kept in a static field that every
 * later call reuses.
 */
package com.pritaren.stressdetective.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every TextView of a view tree the app's typeface from assets.
 */
public class FontUtils {

	private static final String FONT_PATH = "fonts/DejaVuSans.ttf";
	private static Typeface typeface;

	public static void setCustomFont(View view, AssetManager assets) {
		if (view instanceof TextView) {
			if (typeface == null) {
				typeface = Typeface.createFromAsset(assets, FONT_PATH);
			}
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setCustomFont(group.getChildAt(i), assets);
			}
		}
	}
}
