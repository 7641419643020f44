/*
 * A composite switch that centres a CheckBox and an indeterminate ProgressBar in the same
 * RelativeLayout and shows one of them at a time. Styled attributes supply the two button
 * drawables, the initial checked state, the progress drawable and whether a touch shows the
 * progress. A touch on the checkbox can swap it for the progress bar. On ACTION_DOWN, when a
 * listener is set, the touch also calls requestDataListener.requestData(). setChecked is the only
 * method here that brings the checkbox back, so whoever handles the request must call it.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elsys.app.elsys.pro.R;

import app.res.Styleable;

@Deprecated
public class ProgressbarSwitch extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    public CheckBox checkBox;
    public ProgressBar progressBar;
    public int checkedDrawableRes;
    public int uncheckedDrawableRes;
    public boolean checked;

    public ProgressbarSwitch(Context context) {
        this(context, null);
    }

    public ProgressbarSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When true, every touch event on the checkbox, not only ACTION_DOWN, hides it and shows the
     * progress bar.
     */
    public boolean progressOnTouch = false;

    public ProgressbarSwitch(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public StateListDrawable buttonDrawable;
    public int progressColorRes;

    /**
     * Called from the three-argument constructor, which the other two chain to, so every instance
     * builds both children.
     */
    public final void init(Context context, AttributeSet attrs) {

        checkBox = new CheckBox(context);
        // Inflated with a null root, so the inflated layout's root params are dropped and lp is
        // used instead.
        progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.progress_switch, null);
        // Both children share these params and are both centred, so they overlap and visibility
        // decides which one shows.
        LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(checkBox, lp);
        addView(progressBar, lp);

        // Hidden at start so the checkbox shows first.
        progressBar.setVisibility(View.GONE);

        // The numeric indexes below must follow the attribute order of
        // Styleable.ProgressbarSwitch.
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.ProgressbarSwitch, 0, 0);

        checkedDrawableRes = a.getResourceId(2, 0);
        uncheckedDrawableRes = a.getResourceId(1, 0);
        checked = a.getBoolean(0, false);
        progressOnTouch = a.getBoolean(4, false);//checkbox touch 时 progress 是否显示
        // Falls back to the theme colour resource when no progress drawable is given.
        progressColorRes = a.getResourceId(3, R.color.theme_color);//设置indeterminate drawable
        // Recycled before the drawables load, because every value needed has already been copied
        // into fields.
        a.recycle();
        // The drawable is picked from the checkbox's checked state, so calling setChecked alone
        // swaps the image.
        buttonDrawable = new StateListDrawable();
        buttonDrawable.addState(new int[]{android.R.attr.state_checked}, getContext().getResources().getDrawable(checkedDrawableRes));
        buttonDrawable.addState(new int[]{-android.R.attr.state_checked}, getContext().getResources().getDrawable(uncheckedDrawableRes));
        checkBox.setButtonDrawable(buttonDrawable);


        progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(progressColorRes));


        // The CheckBox toggles itself before calling its click listener, so isChecked in onClick
        // already holds the new state.
        checkBox.setOnClickListener(this);

        checkBox.setOnTouchListener(this);

        // Applies the styled initial state so the checkbox and the checked field start out in
        // agreement.
        checkBox.setChecked(checked);
    }


    @Override
    public void onClick(View v) {
        checked = checkBox.isChecked();
        Log.d("dev-------", "mCheckBox  isChecked  :" + checked);
    }


    public RequestDataListener requestDataListener;

    /**
     * Returning false leaves the event to the checkbox, so it still toggles and fires onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (progressOnTouch) {
            progressBar.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }

        // Without a listener, and with progressOnTouch false, a touch only toggles the checkbox.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (requestDataListener != null) {
                progressBar.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                // The boolean result is ignored.
                requestDataListener.requestData();
            }
        }
        return false;
    }

    /**
     * Keeps the field and the checkbox in sync and always makes the checkbox visible again; the
     * progress bar is hidden only if it was showing.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        checkBox.setChecked(checked);
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        checkBox.setVisibility(View.VISIBLE);
    }


    public void setRequestDataListener(RequestDataListener requestDataListener) {
        this.requestDataListener = requestDataListener;
    }

    public interface RequestDataListener {
        boolean requestData();
    }
}
