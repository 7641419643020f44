/*
 * Makes a ViewPager appear endless by reporting Integer.MAX_VALUE pages and asking a ViewProvider
 * for each page by its offset from the middle page. instantiateItem adds the returned view to the
 * container and uses that view as the page key, and destroyItem removes it again.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.ui.listener.ViewProvider;

/**
 * @function 可以循环顶的ViewPager适配器
 */
public class InfinitePagerAdapter extends PagerAdapter {

    //数据工厂
    public ViewProvider viewFactory;

    public InfinitePagerAdapter(ViewProvider factory) {
        this.viewFactory = factory;
    }

    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        int truePosition = Integer.MAX_VALUE / 2;
        // The offset is taken from Integer.MAX_VALUE / 2, which is 1073741823, so page 1073741825
        // requests view 2 and page 1073741821 requests view -2.
        View view = viewFactory.findViewById(position - truePosition);
        System.out.println("ItemInstantiate-->" + truePosition + "," + position);
        container.addView(view, 0);
        return view;
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }

    public int getItemPosition(Object object) {
        // -1 equals PagerAdapter.POSITION_UNCHANGED, so existing pages are kept when the data set
        // changes.
        return -1;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        int truePosition = Integer.MAX_VALUE / 2;
        System.out.println("Itemdestroy-->" + truePosition + "," + position);
    }

}
