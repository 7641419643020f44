/*
 * Wraps one inflated list row. get either inflates a new row, whose holder stores itself in the
 * row's tag, or takes the holder back out of a recycled row's tag and updates its position, so a
 * recycled row must have been built here. getView finds each child id once and caches it, and the
 * setter methods return the holder so binding calls can be chained.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder {

	public SparseArray<View> views; 
	public int position;
	public View convertView;

	/**
	 * The position argument is stored so a new holder reports the row it was built for.
	 */
	public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position){
		
		views = new SparseArray<View>();
		this.position = position;
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}
	
	
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position){
		
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId, position);
		}else {
			CommonViewHolder holder= (CommonViewHolder) convertView.getTag();
			holder.position = position;
			return holder;
		}
	}
	
	
	/**
	 * The first lookup of an id searches the row with findViewById and stores the result, and
	 * later calls read the SparseArray. The cast is unchecked, so the caller's declared type must
	 * match the view.
	 */
	public <T extends View> T getView(int viewId) {
		
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T)view;
	}
	
	public View getConvertView() {
		return convertView;
	}
	
	
	public CommonViewHolder setText2(int viewId, String text){
		
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}
	
	
	public CommonViewHolder setImageResource2(int viewId, int resId){
		
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}
	
	
	public CommonViewHolder setTag2(int viewId, Object tag){
		
		View view = getView(viewId);
		view.setTag(tag);
		return this;
	}
		
}
