package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortListView;

/**
 * A list whose rows can be dragged into a new order, and that refreshes when pulled down at its
 * top and loads more when pulled up at its end.
 */
public class DragListView extends DragSortListView {
    private final PullToRefresh pull = new PullToRefresh(this);

    public interface XListViewListener extends MyListView.XListViewListener {
    }

    public DragListView(Context context, AttributeSet attrs) {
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

    public void stopRefresh() {
        pull.stopRefresh();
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
