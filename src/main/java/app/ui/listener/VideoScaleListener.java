package app.ui.listener;

/**
 * The picture of a window changed its size, so its scale has to be set again; onSelected gets the
 * window's new state.
 */
public interface VideoScaleListener extends IntSelectListener {
    void onVideoScaleChanged();
}
