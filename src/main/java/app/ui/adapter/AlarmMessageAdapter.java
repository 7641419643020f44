/*
 * Binds a list of alarm records to rows that show a time, an event text, an icon and a text
 * colour, plus a preview button. Each preview button stores its row position as its tag and sends
 * clicks to the adapter's onClick, which passes that position to the registered
 * OnItemActionListener. Rows are recycled through AlarmViewHolder, which also keeps the layout's
 * original icon and text colours so that a reused row can be reset for an event not handled by the
 * switch.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.sydevia.entity.AlarmInfo;

import app.idr.alarm.AlarmCallHelper;

import java.util.List;

public class AlarmMessageAdapter extends BaseAdapter implements OnClickListener {

	public List<AlarmInfo> alarms = null;
    public Context  context = null;
    public OnItemActionListener itemClickListener;


    public AlarmMessageAdapter(List<AlarmInfo> list, Context context) {
        this.alarms = list;
        this.context =context;
    }

    public void setEditMode(boolean edi) {

    }
    public void setItemClickListener(OnItemActionListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


	@Override
	public int getCount() {
		if (alarms == null) {
			return 0;
		}
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list returns null instead of throwing; a position out of range still throws from
		// List.get.
		if (alarms != null) {
			return alarms.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    AlarmViewHolder holder = null;

		if (convertView == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.message_notification_item, null);
			holder = new AlarmViewHolder();
            holder.typeText = (TextView) v.findViewById(R.id.event_type);
            holder.timeText = (TextView) v.findViewById(R.id.push_time);
            holder.iconView = (ImageView) v.findViewById(R.id.event_ico);
            // The layout defaults are captured once, when the row is created and before any
            // binding changes them, so the switch's default branch can restore them on a recycled
            // row.
            holder.defaultTextColors = holder.typeText.getTextColors();
            holder.defaultIcon = holder.iconView.getDrawable();
			holder.previewButton = (TextView) v.findViewById(R.id.preview_back_play);
            v.setTag(holder);
            convertView = v;
		} else {

			holder = (AlarmViewHolder) convertView.getTag();
		}
		// substring(10) drops the first ten characters, so a 19-character start time shows its
		// last 9; a string shorter than 10 characters throws.
		holder.timeText.setText(alarms.get(position).getStartTime()
				.substring(10));
		holder.typeText.setText(FunSDK.TS(alarms.get(position).getEvent()));
		// All rows share the adapter as their click listener; the position tag set next tells
		// onClick which row was tapped.
		holder.previewButton.setOnClickListener(this);
		holder.previewButton.setText(FunSDK.TS("View_Picture"));
		holder.previewButton.setTag(position);
        // The helper text is looked up for every row but is used only by the matched cases below.
        String str = AlarmCallHelper.getAlarmMessage(alarms.get(position).getEvent());
		// Known events replace the translated text with the helper message and set their own icon
		// and color. Any other event keeps the translated text and gets the layout's default icon
		// and color.
		switch (alarms.get(position).getEvent()) {
            case "LocalAlarm":
                holder.typeText.setText(str);
                holder.iconView.setImageResource(R.drawable.missed_call_ico);
				holder.typeText.setTextColor(Color.parseColor("#da4a4a"));
				break;
            case "TYPE_RECEIVED_CALL":
                holder.typeText.setText(str);
                holder.iconView.setImageResource(R.drawable.received_call_ico);
				holder.typeText.setTextColor(Color.parseColor("#0db007"));
				break;
            case "PIRAlarm":
                holder.typeText.setText(str);
                holder.iconView.setImageResource(R.drawable.loop_detection_ico);
				holder.typeText.setTextColor(Color.parseColor("#000000"));
				break;
            case "IntervalWakeAlarm":
                holder.typeText.setText(str);
                holder.iconView.setImageResource(R.drawable.intercal_ico);
				holder.typeText.setTextColor(Color.parseColor("#000000"));
				break;
            case "ReserveWakeAlarm":
                holder.typeText.setText(str);
                holder.iconView.setImageResource(R.drawable.reserve_wake_ico);
				holder.typeText.setTextColor(Color.parseColor("#000000"));
				break;
            case "ForceDismantleAlarm":
                holder.typeText.setText(str);
                holder
                        .iconView.setImageResource(R.drawable.ic_devremove);
				holder.typeText.setTextColor(Color.parseColor("#000000"));
				break;
            case "ExternalSensorAlarm":
                holder.typeText.setText(str);
                holder
                        .iconView.setImageResource(R.drawable.ic_devremove);
				holder.typeText.setTextColor(Color.parseColor("#000000"));
				break;
			default:
				holder.iconView.setImageDrawable(holder.defaultIcon);
				holder.typeText.setTextColor(holder.defaultTextColors);
				break;
		}

		return convertView;
	}

     public class AlarmViewHolder {
        public TextView typeText ;
        public TextView timeText;
        public ImageView iconView;
        public TextView previewButton ;
        public ColorStateList defaultTextColors;
        public Drawable defaultIcon;

}

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemAction((Integer) v.getTag());
        }

    }
}
