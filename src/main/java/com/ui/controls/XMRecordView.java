package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One cell of the record time line. The data has a row of five bytes per ten minutes, each half
 * byte the record type of one minute (0 none, 1 normal, 2 alarm, other types orange); the cell
 * spans timeUnit seconds and shows its start time under a tick at its left edge.
 */
public class XMRecordView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private char[][] data;
    private String showTime;
    private boolean show;
    private boolean lastTime;
    private int timeUnit = 3600;

    public XMRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(char[][] data) {
        this.data = data;
        invalidate();
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
        invalidate();
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void setLastTime(boolean lastTime) {
        this.lastTime = lastTime;
        invalidate();
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float minuteWidth = w / Math.max(1, timeUnit / 60);
        if (data != null) {
            for (int row = 0; row < data.length; row++) {
                for (int i = 0; data[row] != null && i < data[row].length * 2; i++) {
                    char b = data[row][i / 2];
                    int type = i % 2 == 0 ? (b >> 4) & 0xF : b & 0xF;
                    if (type == 0) {
                        continue;
                    }
                    paint.setColor(type == 1 ? 0xFF1E88E5 : type == 2 ? 0xFFE53935 : 0xFFFB8C00);
                    float x = (row * 10 + i) * minuteWidth;
                    canvas.drawRect(x, h / 3, x + minuteWidth, h * 2 / 3, paint);
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, 1, h / 3, paint);
        if (lastTime) {
            canvas.drawRect(w - 1, 0, w, h / 3, paint);
        }
        if (showTime != null) {
            canvas.drawText(showTime, 2, h - paint.descent(), paint);
        }
    }
}
