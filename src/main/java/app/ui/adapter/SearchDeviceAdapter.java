/*
 * Lists devices found by a search, showing the host name, serial number and IP address of each
 * SDK_CONFIG_NET_COMMON_V2 entry. setDevices replaces the list and refreshes the view; rows are
 * recycled through SearchDeviceViewHolder.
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
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

import app.util.ByteUtils;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 搜索设备适配器
 * 
 */
public class SearchDeviceAdapter extends BaseAdapter {
    public List<SDK_CONFIG_NET_COMMON_V2> devices;
    public Context context;
    
    public SearchDeviceAdapter(Context context) {
    	this.context = context;
    }
    
    public void setDevices(List<SDK_CONFIG_NET_COMMON_V2> lstDevices){
    	// A null list is ignored, which keeps the previous devices and skips the refresh.
    	if(lstDevices != null) {
    		// The parameter still holds the list strongly, so the SoftReference returns that same
    		// list, and the adapter keeps the caller's list itself.
    		devices = (List<SDK_CONFIG_NET_COMMON_V2>)new SoftReference(lstDevices).get();
    		if(devices == null) {
        		devices = lstDevices;
        	}
    		notifyDataSetChanged();
    	}
    }
    
	@Override
	public int getCount() {
		return null == devices ? 0: devices.size(); 
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so item data can be reached only through the devices
		// field.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchDeviceViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new SearchDeviceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_device, null);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.devname_tv);
			viewHolder.ipSnText = (TextView)convertView.findViewById(R.id.ip_sn_tv);
			viewHolder.ipText = (TextView)convertView.findViewById(R.id.ip_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SearchDeviceViewHolder)convertView.getTag();
		}
		// The host name bytes are turned into a String by ByteUtils; a null result falls back to
		// the translated devname text.
		String name = ByteUtils.getString(devices.get(position).st_00_HostName);
		if(null != name) {
			viewHolder.nameText.setText(name);
		}else{
			viewHolder.nameText.setText(FunSDK.TS("devname"));
		}
		viewHolder.ipSnText.setText(ByteUtils.getString(devices.get(position).st_14_sSn));
		// The IP text comes from getIp on the host IP struct.
		viewHolder.ipText.setText(devices.get(position).st_01_HostIP.getIp());
		return convertView;
	}
	
	public class SearchDeviceViewHolder {
		public TextView nameText;
		public TextView ipSnText;
		public TextView ipText;
	}
}
