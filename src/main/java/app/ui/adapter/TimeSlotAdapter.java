/*
 * Lists timed tasks, one row per TimeItem, showing its time, weekdays, a numbered slot label and
 * an open or closed state translated through FunSDK.TS. Rows reuse a ViewHolder kept in the row's
 * tag, and updateItem replaces one entry in place and redraws.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.sydevia.entity.TimeItem;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<TimeItem> timeItems;

    public TimeSlotAdapter(Context context, ArrayList<TimeItem> timeItems) {
        this.inflater = LayoutInflater.from(context);
        this.timeItems = timeItems;
    }

    @Override
    public int getCount() {
        return timeItems == null ? 0 : timeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return timeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {

        public TextView timeView;

        public TextView weekView;

        public TextView labelView;

        public TextView stateView;

    }

    /**
     * Each call rebinds every field, so a recycled row never keeps text from the item it showed
     * before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.show_timetask_item, arg2, false);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.weekView = (TextView) convertView.findViewById(R.id.date_state);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_open);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimeItem item = timeItems.get(position);
        holder.timeView.setText(item.getTime());
        holder.weekView.setText(item.getWeeks());
        // The label counts from one: position 0 shows the translated Time_Slot text followed by 1.
        holder.labelView.setText(FunSDK.TS("Time_Slot") + String.valueOf(position + 1));
        if (item.isOpen()) {
            holder.stateView.setText(FunSDK.TS("Already_Open"));
        } else {
            holder.stateView.setText(FunSDK.TS("Not_Open"));
        }
        return convertView;
    }

    /**
     * The position must already exist, since List.set replaces an entry and cannot append; the
     * list given to the constructor is changed directly.
     */
    public void updateItem(int position, TimeItem item) {
        timeItems.set(position, item);
        notifyDataSetChanged();
    }
}
