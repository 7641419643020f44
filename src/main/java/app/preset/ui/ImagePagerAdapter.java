/*
 * Pager adapter over a fixed list of ready-made page views, using each view itself as its page
 * key.
 */
package app.preset.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 用于显示多个预置点列表页面的适配器
 */
public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
	
	public List<View> views;

	public ImagePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		container.addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Skips positions past the end when the list shrank.
		if(position > views.size() - 1) {
			return;
		}
		container.removeView(views.get(position));
	}
}
