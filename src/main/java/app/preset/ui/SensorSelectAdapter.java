/*
 * Lists sensors for picking the one a preset links to. The sensor whose DevID equals the preset's
 * linkedSensor is drawn in the theme color, and the rest in the default color. A tap passes the
 * tapped position and sensor to the listener set with setListener.
 */
package app.preset.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.bean.SensorDevCfgList;
import com.ui.controls.ListSelectItem;
import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

public class SensorSelectAdapter extends RecyclerView.Adapter<SensorSelectAdapter.SensorHolder> {
	
	public Context context;									//上下文实例
	public List<SensorDevCfgList> sensors;					//传感器列表
	public PresetBean preset;								//当前预置点
	public OnSensorSelectListener listener;					//传感器选中的监听器
	
	public SensorSelectAdapter(Context context, PresetBean preset, List<SensorDevCfgList> list) {
		this.context = context;
		this.preset = preset;
		this.sensors = list;
	}

	@Override
	public void onBindViewHolder(SensorHolder viewHolder, int position) {
		// Prefixed with five spaces to indent the title.
		String name = "     " + sensors.get(position).DevName;
		
		viewHolder.item.setTitle(name);
		
		// Each DevID must be non-null; a null linkedSensor just highlights nothing.
		if(sensors.get(position).DevID.equals(preset.linkedSensor)) {
			viewHolder.item.setTitleColor(context.getResources().getColor(R.color.theme_color));
		}else {
			viewHolder.item.setTitleColor(context.getResources().getColor(R.color.default_selected_text_color));
		}
	}

	@Override
	public SensorHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View root = LayoutInflater.from(context).inflate(R.layout.item_list_select_item, viewGroup, false);
		return new SensorHolder(root);
	}
	
	@Override
	public int getItemCount() {
		return sensors.size();
	}
	
	public class SensorHolder extends RecyclerView.ViewHolder {

		public ListSelectItem item;
		
		public SensorHolder(View view) {
			super(view);
			item = view.findViewById(R.id.lsi_item);
			
			//传感器子项点击监听器
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SensorHolder.this.onItemClick();
				}
			});
		}
		
		public void onItemClick() {
			// The position is read at tap time, so it stays right after items move.
			int position = getAdapterPosition();
			
			// Taps with no listener, or with no current position as during removal, are ignored.
			if(listener != null && position != RecyclerView.NO_POSITION) {
				listener.onSensorSelected(position, sensors.get(position));
			}
		}
	}
	
	//声明选中传感器选中的监听器的接口
	public static interface OnSensorSelectListener{
		public abstract void onSensorSelected(int position, SensorDevCfgList item);
	}
	
	//设置传感器子项选中的监听器的方法
	public void setListener(OnSensorSelectListener listener) {
		// Read at each tap, so it can be set after binding.
		this.listener = listener;
	}
}
