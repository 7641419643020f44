/*
 * Arranges video player windows in a square grid of cells and routes gestures on those cells to
 * selection, maximize and PTZ handling. setViewCount must run first: it rebuilds the rows and the
 * cells array. bindPlayers then attaches each player to the cell with the same index. Single taps
 * select a cell and swap its border. Double taps hide or show the other cells so one window fills
 * the layout, and the listener hears of each change. Single-finger touches at unit scale on a live
 * player go to that player's direction view, which turns them into PTZ commands.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.media.VideoWndCtrl;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import app.device.AppDataManager;
import app.player.BasePlayer;
import app.preview.LivePlayWidget;
import app.util.SystemInfoChecker;
import app.res.Styleable;
import app.ui.listener.PlayViewTouchListener;

import java.lang.reflect.Array;

public class MultiWinLayout extends LinearLayout implements PlayViewTouchListener, VideoWndCtrl.GestureCallback, VRSoftGLView.b {
    // 当前视图数量
    public int viewCount;
    /**
     * Indexed [row][position in row]. A cell's view id is row * columnCount + position, and that
     * id is also its index into players.
     */
    public RelativeLayout[][] cells;
    /**
     * Indexed by cell id. bindPlayers and setViewsVisibility skip entries that are null or past
     * the end of the array.
     */
    public BasePlayer[] players;
    public OnMultiWndListener listener;
    /**
     * setViewCount sets this to true when there is a single view, and onDoubleTap2 toggles it for
     * larger grids.
     */
    public boolean maximized = false;// 是否全屏状态
    public int columnCount, rowCount;
    /**
     * -1 means no cell has been tapped yet. getSelectedId and a(...) treat it as window 0.
     */
    public int selectedId = -1;// 选中的显示视图
    /**
     * Index 0 is the normal cell border and index 1 the selected one. Each is 0 when the styled
     * attribute is absent, and setBackgroundResource(0) then clears the background.
     */
    public int[] borderResIds = new int[2];

    public interface OnMultiWndListener {
        void onWndTouched(View view, MotionEvent event);

        void onWndSelected(int id, boolean selected);

        boolean onWndLongPressed(View view, MotionEvent event);

        boolean onWndClicked(View view, MotionEvent event);

        boolean onWndPlayChanged(int id, boolean playing);
    }

    public MultiWinLayout(Context context) {
        super(context);
    }

    public MultiWinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor fills borderResIds. Layouts built through the other constructors
        // keep both entries at 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.MultiWinLayout);
        borderResIds[0] = ta.getResourceId(0, 0);
        borderResIds[1] = ta.getResourceId(1, 0);
        ta.recycle();
    }

    /**
     * Returns false only for a null array. It reads cells, columnCount and rowCount, so
     * setViewCount must already have built the grid. With count 4 (2x2), player 3 goes to cells[3
     * / 2][3 % 2] = cells[1][1].
     */
    public boolean bindPlayers(BasePlayer[] players) {
        if (players == null) return false;
        this.players = players;
        for (int i = 0; i < columnCount * rowCount; i++) {
            if (i < players.length && players != null && players[i] != null) {
                players[i].attachView(cells[i / columnCount][i % rowCount]);
                players[i].setGestureListener((VideoWndCtrl.GestureCallback) this);
            }
        }
        // The first player's window data is pointed at this layout only in the maximized state,
        // and only when its first surface is one of the two OpenGL view types.
        if (this.players.length > 0 && this.players[0] != null
                && (this.players[0].getWndCtrl().getWndSurface(0) instanceof GLSurfaceView20 ||
                this.players[0].getWndCtrl().getWndSurface(0) instanceof VRSoftGLView)
                && maximized) {
            this.players[0].setWndData(0, this);
        }
        return true;
    }

    /**
     * Each row is emptied before the rows themselves are removed, so the cells are detached from
     * their row parents too. The cast relies on every child being a row layout, as setViewCount
     * adds them.
     */
    public final void clearViews() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup v = (ViewGroup) getChildAt(i);
            if (v == null) continue;
            v.removeAllViews();
        }
        removeAllViews();
    }

    public boolean isMaximized() {
        return maximized;
    }

    public boolean hasMultipleViews() {
        return viewCount > 1;
    }

    public MultiWinLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getSelectedId() {
        return selectedId < 0 ? 0 : selectedId;
    }

    /**
     * 设置回调接口
     *
     * @param l 回调接口实现类实例
     */
    public void setOnMultiWndListener(OnMultiWndListener l) {
        listener = l;
    }

    /**
     * 设置视图个数，并重新初始化视图<p>
     * 视图个数必须是平方数，否则默认按视图数开方取整创建
     */
    public void setViewCount(int count) {
        // The side length is the floored square root. For example, count 5 gives sqrt 2.23, so a
        // 2x2 grid of 4 cells while viewCount stays 5. Count 0 builds no cells.
        clearViews();
        selectedId = -1;
        viewCount = count;
        // A single view starts maximized, so its cell gets no border. onDoubleTap2 ignores it
        // because it needs viewCount > 1.
        maximized = viewCount == 1;
        rowCount = columnCount = (int) Math.sqrt(viewCount);
        cells = new RelativeLayout[columnCount][rowCount];

        setOrientation(VERTICAL);
        // The weight sum equals the row count and each row has weight 1, so rows split the height
        // evenly. Cells split each row's width the same way.
        setWeightSum(columnCount);

        for (int line = 0; line < columnCount; line++) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(HORIZONTAL);
            ll.setWeightSum(rowCount);
            llp.weight = 1;
            for (int row = 0; row < rowCount; row++) {
                LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                rllp.weight = 1;
                cells[line][row] = new RelativeLayout(getContext());
                // Tap handlers use this id to find both the cell and its player.
                cells[line][row].setId(line * columnCount + row);
                if (!maximized) {
                    // The plain border is drawn only in grid mode.
                    cells[line][row].setBackgroundResource(R.drawable.wnd_margin_normal);
                }
                ll.addView(cells[line][row], rllp);
            }
            addView(ll, llp);
        }
    }

    /**
     * Acts only when the current scale is exactly 1.0 and the selected window, or window 0 if none
     * is selected, holds a live widget. Its direction view then gets the touch. DOWN records the
     * start point that later MOVE and UP events are measured from. MOVE drives the accurate
     * gesture mode when the current device reports a revision code. Otherwise MOVE uses the
     * electronic-PTZ mode when that device ability is positive, and with neither it is ignored.
     */
    @Override
    public void a(float scaleX, float scaleY, View view, MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        if (scaleY == 1.0) {
            int id = selectedId >= 0 ? selectedId : 0;
            if(players[id] instanceof LivePlayWidget){
                LivePlayWidget livePlayWidget = (LivePlayWidget) players[id];
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (SystemInfoChecker.hasRevisionCode(
                                AppDataManager.getInstance().currentDevId,
                                AppDataManager.getInstance().getSystemInfoMap())) {
                            livePlayWidget.getDirection().handleGesture(true, x, y, true);
                        } else if (FunSDK.GetDevAbility(AppDataManager.getInstance().currentDevId,
                                "OtherFunction/SupportElectronicPTZ") > 0) {
                            livePlayWidget.getDirection().handleGesture(true, x, y, false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        livePlayWidget.getDirection().handleTouchUp(true, x, y);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        livePlayWidget.getDirection().recordTouchStart(true, x, y);
                        break;
                }
            }
        }
    }

    @Override
    public void onPlayViewTouch(float lastScale, float scale, View view, MotionEvent event) {
        // lastScale becomes scaleX and scale becomes scaleY, so only the current scale decides
        // whether PTZ handling runs.
        a(lastScale, scale, view, event);
    }

    @Override
    public void onBoundsChanged(boolean atRight, boolean atLeft) {
        // Delegates to b(boolean, boolean), which does nothing here.
        b(atRight, atLeft);
    }

    @Override
    public void a(float r, float s) {
    }

    @Override
    public void a(float scaleX, View view, MotionEvent event) {
        // The single scale serves as both values, so the unit-scale check applies to it.
        a(scaleX, scaleX, view, event);
    }

    @Override
    public void b(boolean about, boolean complete) {

    }

    @Override
    public boolean onScroll2(View v, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp2(View v, MotionEvent e) {
        // Only in grid mode, and only for a cell other than the current one. The new cell gets the
        // selected border and its playing notification before the previous cell is reset, so the
        // listener hears about the new id first.
        if (selectedId != v.getId() && !maximized) {// 选中其它新的视图
            v.setBackgroundResource(borderResIds[1]);// 设置边框样式为选中样式
            if (listener != null) {
                listener.onWndPlayChanged(v.getId(), true);
            }
            if (selectedId >= 0) {
                // The old id maps back to its cell by the same row/position split used when the
                // ids were assigned.
                cells[selectedId / columnCount][selectedId % rowCount].setBackgroundResource(borderResIds[0]);
                if (listener != null) {
                    listener.onWndPlayChanged(selectedId, false);
                }
            }
            selectedId = v.getId();
            if ((players[v.getId()].getWndCtrl().getWndSurface(v.getId()) instanceof GLSurfaceView20 ||
                    players[v.getId()].getWndCtrl().getWndSurface(v.getId()) instanceof VRSoftGLView)
                    && maximized) {
                players[v.getId()].setWndData(0, this);
            }
        }
        // Returning false leaves the tap unconsumed.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed2(View v, MotionEvent e) {
        // When maximized, a confirmed single tap is reported to the listener as onWndLongPressed,
        // with the layout itself as the view.
        if (listener != null) {
            if (maximized) {
                listener.onWndLongPressed(this, e);
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTap2(View v, MotionEvent e) {
        // When maximized, restoring marks the tapped cell with the wnd_margin_selected drawable,
        // shows the other cells and restores their players.
        if (viewCount > 1) {
            if (maximized) {
                cells[v.getId() / columnCount][v.getId() % rowCount]
                        .setBackgroundResource(R.drawable.wnd_margin_selected);
                setViewsVisibility(v, VISIBLE);
                maximized = false;
                if (listener != null) {
                    listener.onWndSelected(v.getId(), false);
                }
            } else  {
                // 仅当窗口状态为0时才允许全屏
                if (players[v.getId()].getPlayState() == 0) {
                    // The border is removed so the maximized window fills the layout.
                    cells[v.getId() / columnCount][v.getId() % rowCount].setBackgroundResource(0);
                    setViewsVisibility(v, GONE);
                    maximized = true;
                    if (listener != null) {
                        listener.onWndSelected(v.getId(), true);
                    }
                    if ((players[v.getId()].getWndCtrl().getWndSurface(v.getId()) instanceof GLSurfaceView20
                            ||
                            players[v.getId()].getWndCtrl().getWndSurface(v.getId()) instanceof VRSoftGLView)
                            && maximized) {
                        players[v.getId()].setWndData(0, this);
                    }
                }
            }
        }
        // Runs on every double tap, including single-view layouts and refused maximizes.
        if (listener != null) {
            listener.onWndClicked(this, e);
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent2(View v, MotionEvent e) {
        return false;
    }

    /**
     * Applies the visibility to every cell except v, and to every row except v's row, so v's row
     * stays in the layout. Players of hidden cells clear their window and players of shown cells
     * restore it. In a 3x3 grid with v id 4, r = 1: rows 0 and 2 change as wholes, and in row 1
     * only cells 3 and 5 change.
     */
    public final void setViewsVisibility(View v, int visibility) {
        for (int k = 0; k < getChildCount(); k++) {
            int r = v.getId() / columnCount;
            ViewGroup vg = (ViewGroup) getChildAt(k);
            if (vg == null) {
                continue;
            }
            for (int j = 0; j < vg.getChildCount(); j++) {
                View c = vg.getChildAt(j);
                if (c.getId() != v.getId()) {
                    c.setVisibility(visibility);
                    // Rebuilds the cell id from the row index and the position within the row.
                    int idx = k * columnCount + j;
                    if (idx >= players.length || players[idx] == null) {
                        // no player bound to this cell
                    } else if (visibility == VISIBLE) {
                        players[idx].restoreWnd();
                    } else {
                        players[idx].clearWindow();
                    }
                }
            }
            if (k != r) {
                vg.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onLongPress2(View view, MotionEvent event) {
        // A long press reaches the listener as onWndTouched.
        if (listener != null) {
            listener.onWndTouched(view, event);
        }
    }

    @Override
    public boolean onDown2(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling2(View view, MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return false;
    }


    /**
     * This four-argument superclass constructor exists only from API 21, and the annotation
     * silences the lint check for it. borderResIds stays at 0.
     */
    @SuppressLint("NewApi")
    public MultiWinLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

}
