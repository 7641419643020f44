package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The platform number picker whose change listener also gets the picker's text field.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                EditText editText = null;
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof EditText) {
                        editText = (EditText) getChildAt(i);
                    }
                }
                listener.onValueChange(NumberPicker.this, oldVal, newVal, editText);
            }
        });
    }
}
