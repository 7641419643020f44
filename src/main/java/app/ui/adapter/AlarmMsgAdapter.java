/*
 * Lists single AlarmInfo entries. Each start time is split at its spaces, with the first part
 * shown as the date and the second as the time, and the first comma-separated piece of the linked
 * message is shown as the content. The start time therefore needs at least one space; a value "D
 * T" shows D and T. Rows are recycled through a ViewHolder stored in the row's tag, and a new row
 * is inflated from the stored Context only when no row is offered for reuse.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.entity.AlarmInfo;

import java.util.List;

/**
 * @function 报警详细消息列表
 */
public class AlarmMsgAdapter extends BaseAdapter {

    public Context context;

    /**
     * Held as passed in; getCount and getView read it directly.
     */
    public List<AlarmInfo> alarms;

    public AlarmMsgAdapter(Context context, List<AlarmInfo> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dection_msg, parent, false);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);//日期
            holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);//时间
            holder.contentText = (TextView) convertView.findViewById(R.id.content_tv);//报警消息
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //日期
        holder.dateText.setText(alarms.get(position).getStartTime().split(" ")[0]);
        //时间
        holder.timeText.setText(alarms.get(position).getStartTime().split(" ")[1]);
        //报警消息
        String str = alarms.get(position).getLinkCenterExt().getMsg();
        // Only the text before the first comma is shown, e.g. "a,b" shows "a". When StringUtils
        // treats the message as null, the text view is cleared.
        if(!StringUtils.isStringNULL(str)){
            String[] strArray = str.split(",");
            if(strArray != null) {
                holder.contentText.setText(strArray[0]);
            }
        } else {
            // Cleared explicitly so a recycled row does not keep the previous alarm's message.
            holder.contentText.setText("");
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView dateText;
        public TextView timeText;
        public TextView contentText;
    }
}
