package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.listselectitem.extra.view.ExtraSpinner;

/**
 * A settings row: optional left image, title with a tip under it, right text and a right switch
 * image (value 1 on, 0 off). Tapping the switch flips the value, then calls the
 * OnRightClickListener. An extra seek bar or spinner can be shown under the row.
 */
public class ListSelectItem extends LinearLayout {
    private final ImageView imageLeft;
    private final TextView titleTv;
    private final TextView tipTv;
    private final TextView rightTv;
    private final ImageView rightIv;
    private final FrameLayout extraLayout;
    private SeekBar extraSeekbar;
    private ExtraSpinner extraSpinner;
    private int rightValue = -1;
    private boolean rightClickEnable = true;
    private OnRightClickListener onRightClickListener;

    public interface OnRightClickListener {
        void onRightClick(ListSelectItem item, View view);
    }

    public ListSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(15);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(50));
        row.setPadding(padding, dp(8), padding, dp(8));
        imageLeft = new ImageView(context);
        imageLeft.setVisibility(GONE);
        LayoutParams imageParams = new LayoutParams(dp(36), dp(36));
        imageParams.setMarginEnd(dp(10));
        row.addView(imageLeft, imageParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleTv = new TextView(context);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        texts.addView(titleTv);
        tipTv = new TextView(context);
        tipTv.setTextColor(Color.GRAY);
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipTv.setVisibility(GONE);
        texts.addView(tipTv);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightTv = new TextView(context);
        rightTv.setTextColor(Color.GRAY);
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTv.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
        row.addView(rightTv);
        rightIv = new ImageView(context);
        rightIv.setVisibility(GONE);
        LayoutParams switchParams = new LayoutParams(dp(44), dp(24));
        switchParams.setMarginStart(dp(10));
        row.addView(rightIv, switchParams);
        rightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rightClickEnable || !isEnabled()) {
                    return;
                }
                setRightImage(rightValue == 1 ? 0 : 1);
                if (onRightClickListener != null) {
                    onRightClickListener.onRightClick(ListSelectItem.this, v);
                }
            }
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extraLayout = new FrameLayout(context);
        extraLayout.setPadding(padding, 0, padding, 0);
        extraLayout.setVisibility(GONE);
        addView(extraLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListSelectItem);
        setTitle(a.getString(R.styleable.ListSelectItem_ListTitle));
        setTip(a.getString(R.styleable.ListSelectItem_ListTip));
        setRightText(a.getString(R.styleable.ListSelectItem_ListRightText));
        int leftImage = a.getResourceId(R.styleable.ListSelectItem_ListLeftImage, 0);
        if (leftImage != 0) {
            imageLeft.setImageResource(leftImage);
            imageLeft.setVisibility(VISIBLE);
        }
        int value = a.getInt(R.styleable.ListSelectItem_ListRightImage, -1);
        if (value >= 0) {
            setRightImage(value);
        }
        a.recycle();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setTitleColor(int color) {
        titleTv.setTextColor(color);
    }

    public void setTip(String tip) {
        tipTv.setText(tip);
        tipTv.setVisibility(tip == null || tip.isEmpty() ? GONE : VISIBLE);
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    public String getRightText() {
        return rightTv.getText().toString();
    }

    public void setRightTextColor(int color) {
        rightTv.setTextColor(color);
    }

    /**
     * Shows the switch image in state 1 (on) or any other value (off).
     */
    public void setRightImage(int value) {
        rightValue = value;
        rightIv.setImageResource(value == 1 ? R.drawable.widget_switch_on : R.drawable.widget_switch_off);
        rightIv.setVisibility(VISIBLE);
    }

    public int getRightValue() {
        return rightValue;
    }

    public void setRightClickEnable(boolean enable) {
        rightClickEnable = enable;
    }

    public void setOnRightClick(OnRightClickListener listener) {
        onRightClickListener = listener;
    }

    public ImageView getImageLeft() {
        imageLeft.setVisibility(VISIBLE);
        return imageLeft;
    }

    public void setLeftImgRadius(final float radius) {
        imageLeft.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        imageLeft.setClipToOutline(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    public SeekBar getExtraSeekbar() {
        if (extraSeekbar == null) {
            extraSeekbar = new SeekBar(getContext());
            extraLayout.addView(extraSeekbar);
        }
        return extraSeekbar;
    }

    public ExtraSpinner getExtraSpinner() {
        if (extraSpinner == null) {
            extraSpinner = new ExtraSpinner(getContext());
            extraLayout.addView(extraSpinner);
        }
        return extraSpinner;
    }

    public void showExtraView(boolean show) {
        extraLayout.setVisibility(show ? VISIBLE : GONE);
    }

    public void toggleExtraView() {
        showExtraView(extraLayout.getVisibility() != VISIBLE);
    }
}
