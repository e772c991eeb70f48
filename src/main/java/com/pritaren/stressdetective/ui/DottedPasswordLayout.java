package com.pritaren.stressdetective.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pritaren.stressdetective.utils.Utils;

/**
 * The numeric entry of a counted pulse; its digits show as dots.
 */
public class DottedPasswordLayout extends LinearLayout {

	private EditText editText;

	public DottedPasswordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context);
		// Digits only, each shown as a dot.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The keyboard shows a Done key in place of Enter.
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public Editable getText() {
		return editText.getText();
	}

	/**
	 * Puts the cursor in the entry and opens the keyboard for it.
	 */
	public void focus() {
		// Focus comes first so that the keyboard opens for this field.
		editText.requestFocus();
		Utils.showKeyboard(getContext(), editText);
	}
}
