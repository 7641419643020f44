/*
 * Lists sensor devices as rows showing an id and a name. setSensors supplies the list, and rows
 * are recycled through SensorViewHolder.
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
import com.sydevia.data.SensorItem;

import java.lang.ref.SoftReference;
import java.util.List;

public class SensorDeviceAdapter extends BaseAdapter {

	public List<SensorItem> Sensors;
	public Context context;

	public SensorDeviceAdapter(Context context) {
		this.context = context;
	}

	public void setSensors(List<SensorItem> lstSensors) {
		if (lstSensors != null) {
			// The parameter still holds the list strongly, so the SoftReference returns that same
			// list and the adapter keeps it; null input is ignored above.
			Sensors = (List<SensorItem>) new SoftReference(lstSensors).get();
			if (Sensors == null) {
				Sensors = lstSensors;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return null == Sensors ? 0 : Sensors.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Always 0; rows are identified by their position alone.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SensorViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new SensorViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sensor_device, null);
			viewHolder.idText=(TextView)convertView.findViewById(R.id.tv_devid);
			viewHolder.nameText=(TextView)convertView.findViewById(R.id.tv_devname);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (SensorViewHolder)convertView.getTag();
		}
		SensorItem item=Sensors.get(position);
		// A null item leaves a recycled row showing its previous text.
		if (item!=null) {
			String id=item.getDevId();
			// A missing id falls back to the translated devid text. The name is set as it is, and
			// a null name leaves the field empty.
			if (id!=null) {
				viewHolder.idText.setText(id);
			}else {
				viewHolder.idText.setText(FunSDK.TS("devid"));
			}
			String name = item.getDevName();
			viewHolder.nameText.setText(name);
		}

		return convertView;
	}
	public class SensorViewHolder{
		public TextView idText;
		public TextView nameText;

	}
}
