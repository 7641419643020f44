package com.ui.controls.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The figure of the loading dialog: one of five shapes, each in its own colour, changed to the
 * next by changeShape.
 */
public class LoadingView extends View {
    private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Shape shape = Shape.SHAPE_ONE;

    public enum Shape {
        SHAPE_ONE, SHAPE_TWO, SHAPE_THREE, SHAPE_FOUR, SHAPE_FIVE
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Shape getShape() {
        return shape;
    }

    public void changeShape() {
        shape = Shape.values()[(shape.ordinal() + 1) % Shape.values().length];
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = Math.min(getWidth(), getHeight());
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        paint.setColor(COLORS[shape.ordinal()]);
        path.reset();
        switch (shape) {
            case SHAPE_ONE:
                canvas.drawCircle(x, y, s / 2, paint);
                return;
            case SHAPE_TWO:
                canvas.drawRect(x - s / 2, y - s / 2, x + s / 2, y + s / 2, paint);
                return;
            case SHAPE_THREE:
                path.moveTo(x, y - s / 2);
                path.lineTo(x + s / 2, y + s / 2);
                path.lineTo(x - s / 2, y + s / 2);
                break;
            case SHAPE_FOUR:
                path.moveTo(x, y - s / 2);
                path.lineTo(x + s / 2, y);
                path.lineTo(x, y + s / 2);
                path.lineTo(x - s / 2, y);
                break;
            default:
                canvas.drawRect(x - s / 2, y - s / 4, x + s / 2, y + s / 4, paint);
                return;
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
