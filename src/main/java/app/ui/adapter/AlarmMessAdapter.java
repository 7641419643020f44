/*
 * Binds a list of AlarmGroup entries to rows that show the group's date, how many alarms it holds
 * followed by the translated "msg_tip" text, and a thumbnail. The thumbnail is read from a JPEG in
 * MyApplication.fileDir named after the id of the group's first AlarmInfo, and a drawable is shown
 * when that file is absent. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.sydevia.entity.AlarmGroup;
import com.sydevia.entity.AlarmInfo;

import java.io.File;
import java.util.List;

/**
 * @function 报警页列表
 */
public class AlarmMessAdapter extends BaseAdapter {

    /**
     * Held as passed in, not copied; getCount and getView read it on every call, so the caller's
     * edits show after notifyDataSetChanged.
     */
    public List<AlarmGroup> lists;
    public LayoutInflater inflater;

    public AlarmMessAdapter(Context context, List<AlarmGroup> list) {
        this.inflater = LayoutInflater.from(context);
        this.lists = list;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views are looked up once, then stored in the tag; a
        // recycled row reads the same holder back instead of searching again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_alarm_mess, parent, false);
            holder = new ViewHolder();
            holder.resultLayout = (RelativeLayout) convertView.findViewById(R.id.rl_push_result_layout);
            holder.picView = (ImageView) convertView.findViewById(R.id.iv_alarm_mess_pic);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_alarm_mess_time);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_alarm_mess_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlarmGroup group = lists.get(position);
        String time = group.getDate();
        //显示时间
        holder.timeText.setText(time);
        //显示消息条数
        holder.numText.setText(group.getInfoList().size() + FunSDK.TS("msg_tip"));
        //列表图像
        if (lists != null) {
            // Each group needs at least one AlarmInfo, since only the first one names the picture;
            // an id of 42 gives fileDir + "/42.jpg".
            String filePath = MyApplication.fileDir + "/" +
                    ((AlarmInfo) group.getInfoList().get(0)).getId() + ".jpg";
            File file = new File(filePath);
            if (file.exists()) {
                holder.picView.setImageDrawable(new BitmapDrawable(filePath));
            } else {
                // The placeholder is set explicitly because a recycled row would otherwise keep
                // the previous group's picture.
                holder.picView.setImageResource(R.drawable.alarm_pic_bg);
            }
        } else {
            holder.resultLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout resultLayout;
        public ImageView picView;
        public TextView timeText;
        public TextView numText;
    }
}
