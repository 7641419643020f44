/*
 * Callback pair signalled when a detection range change starts and ends.
 */
package app.analyze.listener;

/**
 * 检测范围变化监听
 *
 */
public interface RangeChangeListener {
    void onRangeStart(int type);
    void onRangeEnd(int type);
}
