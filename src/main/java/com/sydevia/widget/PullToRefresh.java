package com.sydevia.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Pull-to-refresh and pull-to-load-more for a list: a pull down at the top starts a refresh, a
 * pull up at the bottom starts loading more; while either runs a turning arc is drawn at that
 * edge until stopRefresh or stopLoadMore.
 */
final class PullToRefresh {
    private final ListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private MyListView.XListViewListener listener;
    private boolean refreshEnable = true;
    private boolean loadEnable;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    PullToRefresh(ListView listView) {
        this.listView = listView;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * listView.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1E88E5);
    }

    void setListener(MyListView.XListViewListener listener) {
        this.listener = listener;
    }

    void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    void setLoadEnable(boolean enable) {
        loadEnable = enable;
    }

    boolean isRefreshing() {
        return refreshing;
    }

    void stopRefresh() {
        refreshing = false;
        listView.invalidate();
    }

    void stopLoadMore() {
        loading = false;
        listView.invalidate();
    }

    void onTouchEvent(MotionEvent ev) {
        float threshold = 60 * listView.getResources().getDisplayMetrics().density;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float dy = ev.getY() - downY;
            if (dy > threshold && refreshEnable && !refreshing && !listView.canScrollVertically(-1)) {
                refreshing = true;
                listView.invalidate();
                listener.onRefresh();
            } else if (-dy > threshold && loadEnable && !loading && !listView.canScrollVertically(1)) {
                loading = true;
                listView.invalidate();
                listener.onLoadMore();
            }
        }
    }

    void draw(Canvas canvas) {
        if (!refreshing && !loading) {
            return;
        }
        float r = 10 * listView.getResources().getDisplayMetrics().density;
        float cx = listView.getWidth() / 2f;
        float cy = refreshing ? r * 2 : listView.getHeight() - r * 2;
        arc.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arc, SystemClock.uptimeMillis() % 1000 * 0.36f, 270, false, paint);
        listView.postInvalidateOnAnimation();
    }
}
