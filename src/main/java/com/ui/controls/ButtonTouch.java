package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

/**
 * A list-row button: an image for value 0 or 1 with a text under it and an optional red dot at
 * its top right. A click reports the row position it was given.
 */
public class ButtonTouch extends LinearLayout {
    private final ImageView imageView;
    private final View redTip;
    private final int normalBg;
    private final int selectedBg;
    private int position;
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ButtonTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        FrameLayout imageLayout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageLayout.addView(imageView, new FrameLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        redTip = new View(context);
        redTip.setBackgroundResource(R.drawable.widget_red_dot);
        redTip.setVisibility(GONE);
        imageLayout.addView(redTip, new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density),
                Gravity.TOP | Gravity.END));
        addView(imageLayout);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(textView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonTouch);
        normalBg = a.getResourceId(R.styleable.ButtonTouch_NormalBkg, R.drawable.widget_check_off);
        selectedBg = a.getResourceId(R.styleable.ButtonTouch_SelectedBkg, R.drawable.widget_check_on);
        textView.setText(a.getString(R.styleable.ButtonTouch_BottomText));
        a.recycle();
        setValue(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
    }

    public void setValue(int value) {
        imageView.setImageResource(value != 0 ? selectedBg : normalBg);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnClick(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setShowRightTopRedTip(boolean show) {
        redTip.setVisibility(show ? VISIBLE : GONE);
    }
}
