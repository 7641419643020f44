package com.ui.controls.rollerradiogroup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling row of texts of which one is checked (drawn on the theme colour). A tap checks an
 * item and tells the listener; checking from code scrolls to the item and tells no one.
 */
public class RollerRadioGroup extends HorizontalScrollView {
    private final LinearLayout itemLayout;
    private List<String> data = new ArrayList<>();
    private OnRollerListener onRollerListener;

    public interface OnRollerListener {
        void onRollerChanged(RollerRadioGroup group, int checkedIndex, int id);
    }

    public RollerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        addView(itemLayout);
    }

    public void setData(List<String> data, int checkedIndex) {
        this.data = data;
        itemLayout.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(data.get(i));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    check(index, true);
                    if (onRollerListener != null) {
                        onRollerListener.onRollerChanged(RollerRadioGroup.this, index, getId());
                    }
                }
            });
            itemLayout.addView(item);
        }
        check(checkedIndex, false);
    }

    public List<String> getData() {
        return data;
    }

    public void checkItem(String item) {
        setCheckedItem(item, false);
    }

    /**
     * Checks the item with this text; smooth scrolls to it instead of jumping.
     */
    public void setCheckedItem(String item, boolean smooth) {
        int index = data.indexOf(item);
        if (index >= 0) {
            check(index, smooth);
        }
    }

    public void setOnRollerListener(OnRollerListener listener) {
        onRollerListener = listener;
    }

    private void check(int index, boolean smooth) {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            TextView item = (TextView) itemLayout.getChildAt(i);
            item.setBackgroundColor(i == index ? 0xFF1E88E5 : Color.TRANSPARENT);
            item.setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
        }
        final View target = itemLayout.getChildAt(index);
        if (target != null) {
            if (smooth) {
                smoothScrollTo(target.getLeft(), 0);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(target.getLeft(), 0);
                    }
                });
            }
        }
    }
}
