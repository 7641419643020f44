package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

/**
 * A settings row: title with a tip under it and a spinner at the right (or, in its place, a
 * right text). Selections are reported with whether the user made them.
 */
public class SpinnerSelectItem extends LinearLayout {
    private final TextView tipTv;
    private final TextView tvRight;
    private final Spinner spinner;
    private boolean fromCode = true;
    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(ViewGroup parent, AdapterView<?> adapterView, View view, int position, long id, boolean fromUser);
    }

    public SpinnerSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * density));
        setPadding((int) (15 * density), 0, (int) (15 * density), 0);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleTv = new TextView(context);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        texts.addView(titleTv);
        tipTv = new TextView(context);
        tipTv.setTextColor(Color.GRAY);
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(tipTv);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvRight = new TextView(context);
        tvRight.setTextColor(Color.GRAY);
        tvRight.setVisibility(GONE);
        addView(tvRight);
        spinner = new Spinner(context);
        addView(spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean fromUser = !fromCode;
                fromCode = false;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(SpinnerSelectItem.this, parent, view, position, id, fromUser);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSelectItem);
        titleTv.setText(a.getString(R.styleable.SpinnerSelectItem_ListTitle));
        String tip = a.getString(R.styleable.SpinnerSelectItem_ListTip);
        tipTv.setText(tip);
        tipTv.setVisibility(tip == null ? GONE : VISIBLE);
        a.recycle();
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public TextView getTip() {
        return tipTv;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setSelection(int position) {
        if (spinner.getSelectedItemPosition() != position) {
            fromCode = true;
        }
        spinner.setSelection(position);
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
