/*
 * Shows Wi-Fi scan results as rows with the network name, a lock icon for secured networks and one
 * of five signal-strength icons. setScanResults swaps the list and refreshes, and rows reuse a
 * ViewHolder kept in the view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

import app.util.ScreenUtil;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
   
	public List<ScanResult> scanResults;
	public Context context;

	public WifiListAdapter(List<ScanResult> scanResults,Context c){
	   this.scanResults=scanResults;
	   context=c;
	}
	
	
	public void setScanResults(List<ScanResult> scanResults){
		this.scanResults=scanResults;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return scanResults==null?0:scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return scanResults==null?null:scanResults.get(position);
	}

   
	public class ViewHolder{
		
		public TextView ssidView;
		
		public ImageView signalView;
		
		public ImageView lockView;
	}
		
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if(view==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.config_network_item, null);
			holder.ssidView=(TextView) view.findViewById(R.id.wifi_SSID);
			holder.signalView=(ImageView) view.findViewById(R.id.wifi_single);
			holder.lockView=(ImageView) view.findViewById(R.id.wifi_lock);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		ScanResult scanResult=scanResults.get(position);
		holder.ssidView.setText(scanResult.SSID);
		// ScreenUtil.parseSecurityType reads the capabilities string; a result of 0 clears the
		// lock background, and any other value shows the lock.
		if (ScreenUtil.parseSecurityType(scanResult.capabilities) == 0) {
			holder.lockView.setBackground(null);
		}else{ 
			holder.lockView.setBackgroundResource(R.drawable.wifi_lock);
		}
		// The level is in dBm, so its absolute value grows as the signal weakens: above 100 gives
		// wifi_ss_0, 71 to 100 gives wifi_ss_1 through either of the next two branches, 61 to 70
		// gives wifi_ss_2, 51 to 60 gives wifi_ss_3, and 50 or less gives wifi_ss_4. For example,
		// a level of -65 gives 65 and wifi_ss_2.
		if(Math.abs(scanResult.level) > 100){
			holder.signalView.setImageResource(R.drawable.wifi_ss_0);
		}else if(Math.abs(scanResult.level) > 80){
			holder.signalView.setImageResource(R.drawable.wifi_ss_1);
		}else if(Math.abs(scanResult.level) > 70){
			holder.signalView.setImageResource(R.drawable.wifi_ss_1);
		}else if(Math.abs(scanResult.level) > 60){
			holder.signalView.setImageResource(R.drawable.wifi_ss_2);
		}else if(Math.abs(scanResult.level) > 50){
			holder.signalView.setImageResource(R.drawable.wifi_ss_3);
		}else{
			holder.signalView.setImageResource(R.drawable.wifi_ss_4);
		} 
		
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
