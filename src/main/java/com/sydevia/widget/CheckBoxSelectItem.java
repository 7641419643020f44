/*
 * A list row with a title, an optional tip, a checkbox drawn with custom checked and unchecked
 * icons, and optional top and bottom divider lines. The constructor reads the styled attributes,
 * inflates the row layout into itself and builds the icon state list. onFinishInflate then pushes
 * those values into the child views. A touch listener on the checkbox records whether a press came
 * before a check change, and the change listener passes that on as the clicked flag. Callers can
 * use it to tell user taps from setChecked calls.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.Styleable;
import com.elsys.app.elsys.pro.R;

import org.apache.commons.lang3.StringUtils;

public class CheckBoxSelectItem extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    public TextView titleView;
    public TextView tipView;
    public CheckBox checkBox;
    public ViewGroup content;
    public String title;
    public String tip;
    public int checkedState;
    public float paddingStart;
    public float paddingEnd;
    public int checkedIcon;
    public int uncheckedIcon;
    public boolean showUpLine;
    public boolean showDownLine;
    public View downLine;
    public View upLine;
    public StateListDrawable iconDrawable;

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public CheckBoxSelectItem(Context context) {
        this(context, null);
    }

    public CheckBoxSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by fixed index into the styleable array. Each index feeds one field
        // below, so reordering the styleable changes what each field receives.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CheckBoxSelectItem);
        title = typedArray.getString(7);
        tip = typedArray.getString(6);
        checkedState = typedArray.getInt(5, 0);
        // Horizontal padding defaults to 15 dp in pixels. The default icons apply when no resource
        // is given.
        paddingStart = typedArray.getDimension(3, dpToPx(15));
        paddingEnd = typedArray.getDimension(4, dpToPx(15));
        checkedIcon = typedArray.getResourceId(2, R.drawable.icon_open);
        uncheckedIcon = typedArray.getResourceId(0, R.drawable.icon_off);
        showUpLine = typedArray.getBoolean(8, false);
        showDownLine = typedArray.getBoolean(1, false);
        typedArray.recycle();

        // Inflating with this layout as the parent makes the row's views its descendants, so the
        // findViewById calls below can reach them. Later code checks each of them for null.
        LayoutInflater.from(context).inflate(R.layout.checkbox_list_select_item, this, true);

        content = (ViewGroup) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.text_title);
        tipView = (TextView) findViewById(R.id.text_tip);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        downLine = findViewById(R.id.down_line);
        upLine = findViewById(R.id.up_line);

        iconDrawable = new StateListDrawable();
        // The state list shows the checked icon when state_checked is set and the unchecked icon
        // otherwise.
        iconDrawable.addState(new int[]{android.R.attr.state_checked}, getContext().getResources().getDrawable(checkedIcon));
        iconDrawable.addState(new int[]{-android.R.attr.state_checked}, getContext().getResources().getDrawable(uncheckedIcon));

        checkBox.setOnTouchListener(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (titleView != null)
            titleView.setText(title);
        if (tipView != null) {
            if (StringUtils.isEmpty(tip))
                tipView.setVisibility(GONE);
            else
                tipView.setText(tip);
        }

        if (checkBox != null) {
            checkBox.setButtonDrawable(iconDrawable);
            // Only 0 means unchecked; any other stored value starts the box checked.
            if (checkedState == 0) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }

        if (upLine!=null) {
            upLine.setVisibility(showUpLine ? VISIBLE : GONE);
        }

        if (downLine!=null) {
            downLine.setVisibility(showDownLine ? VISIBLE : GONE);
        }

        if (content!=null) {
            // Start and end padding come from the attributes, while top and bottom reuse this
            // layout's own padding.
            content.setPadding((int) paddingStart, getPaddingTop(), (int) paddingEnd, getPaddingBottom());
        }
    }

    public boolean isItemChecked() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    public CheckedChangeListener checkedListener;
    public boolean touched;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false lets the checkbox still handle the touch itself; the flag only records
        // that a real press happened.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touched = true;
        }
        return false;
    }

    public void setChecked(boolean checked) {
        if (checkBox != null)
            checkBox.setChecked(checked);
    }

    public interface CheckedChangeListener {
        void onItemChecked(ViewGroup parent, View checkbox, boolean checked, boolean clicked);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedListener = listener;
        if (checkBox != null) {
            // Each call replaces the earlier change listener on the checkbox. With no checkbox,
            // nothing is installed and the listener is never called.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkedListener != null) {
                        // clicked is true when a press on the checkbox came before this change,
                        // and a plain setChecked call reports false. The flag is cleared after
                        // every change.
                        checkedListener.onItemChecked(CheckBoxSelectItem.this, buttonView, isChecked, touched);
                    }
                    touched = false;
                }
            });
        }
    }

}
