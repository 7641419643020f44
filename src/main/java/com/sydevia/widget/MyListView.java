package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down at its top and loads more when pulled up at its end.
 */
public class MyListView extends ListView {
    private final PullToRefresh pull = new PullToRefresh(this);

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(XListViewListener listener) {
        pull.setListener(listener);
    }

    public void setPullRefreshEnable(boolean enable) {
        pull.setRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        pull.setLoadEnable(enable);
    }

    public boolean isRefreshing() {
        return pull.isRefreshing();
    }

    public void stopRefresh() {
        pull.stopRefresh();
    }

    public void stopLoadMore() {
        pull.stopLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        pull.draw(canvas);
    }
}
