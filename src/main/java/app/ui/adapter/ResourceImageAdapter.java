/*
 * Shows an array of drawable resource ids as image rows, one per id; setImageResIds swaps the
 * array and refreshes the list.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elsys.app.elsys.pro.R;

public class ResourceImageAdapter extends BaseAdapter {
   
	public Activity activity;
	public int[] res;
	public ResourceImageAdapter(Activity activity,int[] res){
		this.activity=activity;
		this.res=res;
	}
	public void setImageResIds(int[] res){
		this.res=res;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return res==null?0:res.length;
	}

	/**
	 * getItem returns the position, not the resource id; the id is stored as the row's tag, so a
	 * selection handler can read it from the view.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}
 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(activity).inflate(R.layout.monitor_spinner_item, null);
		}
		// The inflated layout's root is cast directly, so it must be an ImageView.
		view=(ImageView)convertView;
		view.setImageResource(res[position]);
		view.setTag(res[position]);
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
