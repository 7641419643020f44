/*
 * Adapter for exactly one fixed view. The count is 1, and every position returns the same view,
 * ignoring any recycled view the list passes in.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SingleViewAdapter extends BaseAdapter {

    public View view;

    public SingleViewAdapter(View view) {
        this.view = view;
    }

    @Override
    public Object getItem(int i) {
        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return this.view;
    }
}
