package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

/**
 * A two-state image button (value 0 normal, 1 selected) with an optional text under the image and
 * one to its right. A click asks the listener with the new state while getBtnValue() still gives
 * the old one; the value flips only when the listener answers true (or there is none).
 */
public class ButtonCheck extends LinearLayout {
    private final ImageView imageView;
    private final TextView bottomTv;
    private final TextView rightTv;
    private int normalBg;
    private int selectedBg;
    private int btnValue;
    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked);
    }

    public ButtonCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(VERTICAL);
        imageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageLayout.addView(imageView, new LayoutParams(size, size));
        bottomTv = new TextView(context);
        bottomTv.setTextColor(Color.DKGRAY);
        bottomTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        bottomTv.setVisibility(GONE);
        imageLayout.addView(bottomTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(imageLayout);
        rightTv = new TextView(context);
        rightTv.setTextColor(Color.DKGRAY);
        rightTv.setPadding(size / 3, 0, 0, 0);
        rightTv.setVisibility(GONE);
        addView(rightTv);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonCheck);
        normalBg = a.getResourceId(R.styleable.ButtonCheck_NormalBkg, R.drawable.widget_check_off);
        selectedBg = a.getResourceId(R.styleable.ButtonCheck_SelectedBkg, R.drawable.widget_check_on);
        setRightText(a.getString(R.styleable.ButtonCheck_RightText));
        setBottomText(a.getString(R.styleable.ButtonCheck_BottomText));
        setBtnValue(a.getInt(R.styleable.ButtonCheck_BtnValue, 0));
        a.recycle();
    }

    @Override
    public boolean performClick() {
        int value = btnValue == 0 ? 1 : 0;
        if (onButtonClickListener == null || onButtonClickListener.onButtonClick(this, value != 0)) {
            setBtnValue(value);
        }
        return super.performClick();
    }

    public void setOnButtonClick(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    public void setBtnValue(int value) {
        btnValue = value;
        imageView.setImageResource(value != 0 ? selectedBg : normalBg);
    }

    public int getBtnValue() {
        return btnValue;
    }

    public void setChecked(boolean checked) {
        setBtnValue(checked ? 1 : 0);
    }

    public boolean isChecked() {
        return btnValue != 0;
    }

    public void setNormalBg(int resId) {
        normalBg = resId;
        setBtnValue(btnValue);
    }

    public void setSelectedBg(int resId) {
        selectedBg = resId;
        setBtnValue(btnValue);
    }

    public void setBottomText(String text) {
        bottomTv.setText(text);
        bottomTv.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setRightText(String text) {
        rightTv.setText(text);
        rightTv.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public String getRightText() {
        return rightTv.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
