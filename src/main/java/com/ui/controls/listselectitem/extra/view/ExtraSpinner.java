package com.ui.controls.listselectitem.extra.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import app.widget.spinner.OnExtraSpinnerItemListener;

/**
 * A wheel of choices under a ListSelectItem: it shows the keys, and when the wheel comes to rest
 * the listener gets the position, key and value there.
 */
public class ExtraSpinner<T> extends FrameLayout {
    private final NumberPicker picker;
    private String[] keys;
    private T[] values;
    private OnExtraSpinnerItemListener<T> listener;

    public ExtraSpinner(Context context) {
        super(context);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && listener != null && keys != null) {
                    int i = picker.getValue();
                    listener.onExtraSpinnerItemSelected(i, keys[i], values[i]);
                }
            }
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(String[] keys, T[] values) {
        this.keys = keys;
        this.values = values;
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(keys.length - 1);
        picker.setDisplayedValues(keys);
    }

    public void setValue(T value) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i].equals(value)) {
                picker.setValue(i);
                return;
            }
        }
    }

    public String getSelectedKey() {
        return keys[picker.getValue()];
    }

    public T getSelectedValue() {
        return values[picker.getValue()];
    }

    public void setScrollEnable(boolean enable) {
        picker.setWrapSelectorWheel(enable);
    }

    public void setOnExtraSpinnerItemListener(OnExtraSpinnerItemListener<T> listener) {
        this.listener = listener;
    }
}
