package app.gallery.thumbs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Adapter of the grid in one row: count cells from item start on, the cells taken from the
 * outer adapter.
 */
public class RowGridAdapter extends BaseAdapter {
    public ImageGridAdapter parent;
    public int start;
    public int count;

    public RowGridAdapter(GridView gridView, ImageGridAdapter parent, Context context, int columns, int thumbSize) {
        this.parent = parent;
        gridView.setNumColumns(columns);
        gridView.setColumnWidth(thumbSize);
    }

    public void setRange(int start, int count) {
        this.start = start;
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return parent.items.get(start + position).data;
    }

    @Override
    public long getItemId(int position) {
        return start + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return parent.getChildView(start, position, convertView, viewGroup);
    }
}
