package com.sydevia.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.elsys.app.elsys.pro.R;

/**
 * One page of the file manager: the file list, and an image that stands in for it while the
 * folder is empty.
 */
public class FileManagerListLayout extends FrameLayout {
    private final ListView listView;
    private final ImageView imageView;

    public FileManagerListLayout(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.widget_empty);
        imageView.setVisibility(GONE);
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        addView(imageView, new LayoutParams(size, size, android.view.Gravity.CENTER));
    }

    public ListView getListView() {
        return listView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
