/*
 * A dialog preference whose dialog is a NumberPicker built fresh each time it opens; the picker
 * shows the names while storing their 1-based position. The framework first calls
 * onSetInitialValue, fed by onGetDefaultValue for the XML default, which fills mValue and persists
 * it. onCreateDialogView starts the picker at mValue, and onDialogClosed stores a confirmed
 * choice.
 */
package com.pritaren.stressdetective;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Picks the stress sensitivity by name and stores it as an int from 1 to the number of
 * stress_sensitivity_names.
 */
public class NumberPickerPreference extends DialogPreference {

    /**
     * Used when the XML gives no default and when nothing is persisted yet; with three or more
     * names it selects the third.
     */
    private static final int DEFAULT_VALUE = 3;

    private final String[] mNames;
    private NumberPicker mPicker;
    private int mValue;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNames = context.getResources().getStringArray(R.array.stress_sensitivity_names);
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new NumberPicker(getContext());
        mPicker.setMinValue(1);
        mPicker.setMaxValue(mNames.length);
        mPicker.setDisplayedValues(mNames);
        mPicker.setWrapSelectorWheel(false);
        mPicker.setValue(mValue);
        return mPicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus commits any text typed into the picker's field, so getValue returns
            // that entry and not the earlier value.
            mPicker.clearFocus();
            int newValue = mPicker.getValue();
            // A listener that returns false vetoes the choice, leaving mValue and the stored int
            // unchanged.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedInt(DEFAULT_VALUE) : (Integer) defaultValue);
    }

    private void setValue(int value) {
        mValue = value;
        persistInt(value);
    }

    public int getValue() {
        return mValue;
    }
}
