package com.sydevia.entity;

import android.widget.ImageView;

/**
 * Tag of an ImageView used as a check box; the view shows its state as selected.
 */
public class ImageCheckObject {
    private int value;

    public void SetValue(ImageView view, int value) {
        this.value = value;
        view.setSelected(value != 0);
    }

    public int GetValue() {
        return value;
    }
}
