/*
 * Shows each reservation Parameter as a list row, building a title and a tip line from its
 * DateTime, Loop flag and four action flags. The time is compared with the current time. A past
 * one-time reservation gets an invalid marker in its title. A past repeating one is shown with
 * today's date and its own time of day. Row taps, the row's right-side action and the delete
 * button all report the row position to the single ItemClickListener given to setListener.
 */
package app.reserve.wakeup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.ReserveWakeUp;
import com.ui.controls.ListSelectItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReserveListAdapter extends RecyclerView.Adapter<ReserveListAdapter.ReserveItemViewHolder> {
    /**
     * The list is shared with the caller. setItems replaces it and redraws every row.
     */
    public List<ReserveWakeUp.Parameter> items;
    public ItemClickListener listener;

    public ReserveListAdapter(List<ReserveWakeUp.Parameter> items) {
        this.items = items;
    }

    public void setItems(List<ReserveWakeUp.Parameter> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ReserveItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.idr_call_list_item, parent, false);
        return new ReserveItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReserveItemViewHolder holder, int position) {
        ReserveWakeUp.Parameter parameter = items.get(position);

        // 判断时间设置是否有效
        boolean invalidTime = false;
        // 判断是否有效
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Both calendars start at the current time. If DateTime fails to parse, the row shows the
        // current time and is never marked invalid.
        Calendar parameterCalendar = Calendar.getInstance();
        Calendar systemCalendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(parameter.DateTime);// StringDate转Date
            parameterCalendar.setTime(date);
            // Only a time strictly earlier than now counts as invalid.
            if (parameterCalendar.getTimeInMillis() < systemCalendar.getTimeInMillis()) {
                invalidTime = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // "名称"
        if (!parameter.Loop && invalidTime) {
            // 非循环执行且时间设置无效
            holder.item.setTitle(parameter.Name + "(" + FunSDK.TS("Invalid") + ")");
        } else {
            // 其他情况
            holder.item.setTitle(parameter.Name);
        }

        // Example: a repeating reservation at 08:30 on an earlier day keeps 08:30 but takes
        // today's year, month and day, so the tip shows today at 08:30.
        if (parameter.Loop && invalidTime) {
            // 循环执行且时间设置无效
            parameterCalendar.set(Calendar.YEAR, systemCalendar.get(Calendar.YEAR));
            parameterCalendar.set(Calendar.MONTH, systemCalendar.get(Calendar.MONTH));
            parameterCalendar.set(Calendar.DAY_OF_MONTH, systemCalendar.get(Calendar.DATE));
        }

        String formattedDate = sdf.format(parameterCalendar.getTime());
        // Each enabled action adds its translated label, with a slash before every label after the
        // first. With only bell and record enabled, the text reads Bell/Records in translated
        // form.
        StringBuffer tip = new StringBuffer();
        // 唤醒方式
        if (parameter.DoorBellEnable) {
            tip.append(FunSDK.TS("Bell"));
        }
        if (parameter.SnapEnable) {
            if (tip.length() > 0) {
                tip.append("/");
            }
            tip.append(FunSDK.TS("Capture"));
        }
        if (parameter.PushMsg) {
            if (tip.length() > 0) {
                tip.append("/");
            }
            tip.append(FunSDK.TS("Alarm_message_push"));
        }
        if (parameter.RecordEnable) {
            if (tip.length() > 0) {
                tip.append("/");
            }
            tip.append(FunSDK.TS("Records"));
        }
        // The tip is the formatted date, a space, then the labels. With no action enabled, the
        // trailing space remains.
        formattedDate = formattedDate + " " + tip.toString();
        holder.item.setTip(formattedDate);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ReserveItemViewHolder extends RecyclerView.ViewHolder {

        public ListSelectItem item;
        public TextView deleteButton;

        public ReserveItemViewHolder(View itemView) {
            super(itemView);
            item = (ListSelectItem) itemView.findViewById(R.id.item);
            deleteButton = (TextView) itemView.findViewById(R.id.delete);
            deleteButton.setText(FunSDK.TS("Delete"));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at tap time, so the listener gets the row's
                        // current index rather than the index it had when it was bound.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            item.setOnRightClick(new ListSelectItem.OnRightClickListener() {
                @Override
                public void onRightClick(ListSelectItem selectItem, View v) {
                    // The right-side action simulates a tap on the row, so it ends in the same
                    // onItemClick call.
                    selectItem.performClick();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int index);

        void onDeleteClick(View view, int index);
    }
}
