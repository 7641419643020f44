package com.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.controls.data.PercentStyle;

/**
 * A record thumbnail: the image with its title at the top, a text at the bottom, a play button in
 * the middle, a row of speed buttons (slow, normal, fast) and an optional square outline.
 */
public class SquareProgressBar extends FrameLayout {
    private final ImageView imageView;
    private final TextView titleTv;
    private final TextView bottomTv;
    private final ButtonCheck playBtn;
    private final LinearLayout speedLayout;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showProgress = true;
    private boolean clearOnHundred;
    private PercentStyle percentStyle;
    private SpeedPlayCallback speedPlayCallback;

    public interface SpeedPlayCallback {
        /**
         * direction 0 normal speed, 1 faster, 2 slower.
         */
        void onSpeedChange(int direction);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFF1E88E5);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTv = label(context, Gravity.TOP);
        bottomTv = label(context, Gravity.BOTTOM);
        playBtn = new ButtonCheck(context, null);
        playBtn.setVisibility(GONE);
        addView(playBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        speedLayout = new LinearLayout(context);
        speedLayout.setVisibility(GONE);
        String[] names = {"<<", "1x", ">>"};
        final int[] directions = {2, 0, 1};
        for (int i = 0; i < names.length; i++) {
            final int direction = directions[i];
            TextView button = new TextView(context);
            button.setText(names[i]);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(0x991E88E5);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (speedPlayCallback != null) {
                        speedPlayCallback.onSpeedChange(direction);
                    }
                }
            });
            speedLayout.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(speedLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
    }

    private TextView label(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x80000000);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(11);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setTitleName(String title) {
        titleTv.setText(title);
    }

    public void setBottomText(String text) {
        bottomTv.setText(text);
    }

    public ButtonCheck getPlayBtn() {
        return playBtn;
    }

    public void setOnSpeedPlayBtnClickListener(SpeedPlayCallback callback) {
        speedPlayCallback = callback;
    }

    public void setColor(String color) {
        outlinePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Outline width in dp.
     */
    public void setWidth(int width) {
        outlinePaint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setClearOnHundred(boolean clearOnHundred) {
        this.clearOnHundred = clearOnHundred;
    }

    public void setPercentStyle(PercentStyle percentStyle) {
        this.percentStyle = percentStyle;
    }

    /**
     * Shows or hides the outline.
     */
    public void a(boolean show) {
        showProgress = show;
        invalidate();
    }

    /**
     * Hides the title (a thumbnail that is not selected).
     */
    public void a() {
        titleTv.setVisibility(GONE);
    }

    /**
     * Shows the speed buttons (the thumbnail that plays).
     */
    public void c() {
        speedLayout.setVisibility(VISIBLE);
    }

    /**
     * Hides the bottom text (a thumbnail that is not selected).
     */
    public void d() {
        bottomTv.setVisibility(GONE);
    }

    /**
     * Hides the play button.
     */
    public void e() {
        playBtn.setVisibility(GONE);
    }

    /**
     * Shows the title (the thumbnail that plays).
     */
    public void f() {
        titleTv.setVisibility(VISIBLE);
    }

    /**
     * Shows the play button.
     */
    public void g() {
        playBtn.setVisibility(VISIBLE);
    }

    /**
     * Hides the speed buttons.
     */
    public void h() {
        speedLayout.setVisibility(GONE);
    }

    /**
     * Shows the bottom text (the thumbnail that plays).
     */
    public void i() {
        bottomTv.setVisibility(VISIBLE);
    }

    /**
     * Shows the title and the bottom text.
     */
    public void j() {
        f();
        i();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showProgress && outlinePaint.getStrokeWidth() > 0) {
            float half = outlinePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outlinePaint);
        }
    }
}
