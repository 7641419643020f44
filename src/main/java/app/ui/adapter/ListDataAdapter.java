/*
 * A base class for list adapters over a List<T>. getView obtains a CommonViewHolder for the row
 * from CommonViewHolder.get, passes it with the item and its position to the subclass's bindView,
 * and returns the holder's convert view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @function 列表基类数据适配器
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
    public List<T> items;
    public int layoutRes;
    public Context context;

    public ListDataAdapter(Context context, List<T> items, int resource) {
        this.context = context;
        LayoutInflater.from(context);
        this.items = items;
        layoutRes = resource;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list then asks for no views.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder =
                CommonViewHolder.get(context, convertView, parent, layoutRes, position);
        bindView(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * Subclasses fill the holder's views for obj here; getView calls it for every row it returns.
     */
    public abstract void bindView(CommonViewHolder viewHolder, T obj, int position);
}
