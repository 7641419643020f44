/*
 * Callbacks for an ArrowView direction click and an integer offset.
 */
package app.ui.listener;

import com.sydevia.widget.ArrowView;

public interface ArrowListener {


    void setOnArrowClick(ArrowView.Direction direction);

    void setOffset(int offset);
}
