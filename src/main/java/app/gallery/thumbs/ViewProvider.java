package app.gallery.thumbs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes and fills the cell views of the grid.
 */
public interface ViewProvider {
    View createView(Context context);

    ImageView getImageView(View view);

    void bindView(View view, Object data);
}
