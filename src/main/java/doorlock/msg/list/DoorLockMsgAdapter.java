/*
 * Binds AlarmInfo records to door lock message rows, recycling row views through a ViewHolder kept
 * in the view tag. Each row shows the record's start time converted from yyyy-MM-dd HH:mm:ss to
 * dd/MM/yyyy HH:mm:ss. Records with a link-center extension take their title and icon from
 * DoorLockMsgActivity. The other records get their title from AlarmCallHelper and a fixed icon
 * chosen by event name.
 */
package doorlock.msg.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.devset.doorlock.message.DoorLockMsgActivity;
import com.sydevia.entity.AlarmInfo;

import app.idr.alarm.AlarmCallHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DoorLockMsgAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list appear once the adapter is told
     * the data changed.
     */
    public List<AlarmInfo> resData;

    public DoorLockMsgAdapter(List<AlarmInfo> resData) {
        this.resData = resData;
    }

    @Override
    public int getCount() {
        return resData.size();
    }

    @Override
    public Object getItem(int i) {
        return resData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id does not stay with its entry when entries are inserted
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder h;
        // A new row is inflated without attaching it to the parent, because the ListView attaches
        // it. Its child views are cached in a ViewHolder in the tag, so recycled rows skip the
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.doorlock_msg_item, viewGroup, false);
            h = new ViewHolder();
            h.titleView = view.findViewById(R.id.item_title_tv);
            h.tipView = view.findViewById(R.id.item_tip_tv);
            h.rightView = view.findViewById(R.id.item_right_tv);
            h.iconView = view.findViewById(R.id.item_img);
            view.setTag(h);
        } else {
            h = (ViewHolder) view.getTag();
        }
        AlarmInfo.LinkCenterExt ext = resData.get(i).getLinkCenterExt();
        AlarmInfo alarmInfo = resData.get(i);
        String time = resData.get(i).getStartTime();
        String timeStr = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeStr);
        Date d;
        // If the start time does not match the source pattern, the ParseException is only logged
        // and the row shows the raw string unchanged.
        try {
            d = simpleDateFormat.parse(time);
            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            time = s.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (ext != null) {
            h.rightView.setText(FunSDK.TS("View_Picture"));
            // The picture action is hidden only for DoorLockOpenCount messages, and every other
            // extended message shows it.
            h.rightView.setVisibility(StringUtils.contrast(ext.getMsgType(), "DoorLockOpenCount") ? View.GONE : View.VISIBLE);
            h.tipView.setText(time);
            h.titleView.setText(DoorLockMsgActivity.getMsgDescription(ext));
            h.iconView.setBackgroundResource(DoorLockMsgActivity.getIconResId(ext.getMsgType()));
        } else {
            String message = AlarmCallHelper.getAlarmMessage(alarmInfo.getEvent());
            h.tipView.setText(time);
            h.titleView.setText(message);
            h.rightView.setText(FunSDK.TS("View_Picture"));
            h.rightView.setVisibility(View.VISIBLE);
            // Events not listed below keep resId 0, and setBackgroundResource(0) removes the
            // background, so such rows show no icon.
            int resId = 0;
            switch (alarmInfo.getEvent()) {
                case "PIRAlarm":
                    resId = R.drawable.ic_detection;
                    break;
                case "LocalIO":
                    resId = R.drawable.ic_missed_call;
                    break;
                case "TYPE_RECEIVED_CALL":
                    resId = R.drawable.ic_answered_call;
                    break;
                case "ForceDismantleAlarm":
                case "ExternalSensorAlarm":
                    resId = R.drawable.ic_forcedel_alarm;
                    break;
            }
            h.iconView.setBackgroundResource(resId);
        }
        return view;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView tipView;
        public TextView rightView;
        public ImageView iconView;
    }
}
