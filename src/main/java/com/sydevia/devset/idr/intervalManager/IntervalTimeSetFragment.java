/*
 * Lets the user pick a time interval from a fixed list of ten choices, each stored as a number of
 * minutes. onCreateContentView inflates the layout and wires the title bar buttons, then loadItems
 * builds the rows and attaches the adapter. Tapping a row stores its minute value in selectedValue
 * and redraws the list, so the adapter highlights the row whose value matches. The confirm button
 * passes selectedValue to the host activity when that activity implements
 * OnIntervalTimeSetListener, and then pops the fragment off the back stack. To preselect a row,
 * call setSelectedValue before the list is drawn.
 */
package com.sydevia.devset.idr.intervalManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;

import app.main.devset.doorbell.interval.OnIntervalTimeSetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntervalTimeSetFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    public View rootView;
    public ListView listView;
    public List<HashMap<String, Object>> itemList;
    public IntervalTimeAdapter adapter;
    /**
     * Holds the minutes of the chosen row, not its position. The default 0 matches no row, so
     * nothing is highlighted until a value is set or a row is tapped.
     */
    public int selectedValue = 0;

    /**
     * Does not refresh the adapter. If this is called after the list is shown, the highlight
     * changes only on the next redraw.
     */
    public void setSelectedValue(int value) {
        this.selectedValue = value;
    }

    /**
     * Passes no arguments, so any preselection has to go through setSelectedValue.
     */
    public static IntervalTimeSetFragment newInstance() {
        IntervalTimeSetFragment fragment = new IntervalTimeSetFragment();

        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_interval_time_set, container, false);

        listView = (ListView) rootView.findViewById(R.id.interval_time_set_lv);

        XTitleBar title = (XTitleBar) rootView.findViewById(R.id.interval_time_set_title);
        title.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {

                // Back closes the screen without reporting the current choice.
                getFragmentManager().popBackStack();
            }
        });

        title.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                // The choice is passed on only if the host activity implements
                // OnIntervalTimeSetListener. Otherwise it is dropped, but the fragment still closes.
                if(getActivity() instanceof OnIntervalTimeSetListener) {
                    ((OnIntervalTimeSetListener) getActivity()).onIntervalTimeSet(selectedValue);
                }
                getFragmentManager().popBackStack();
            }
        });

        // Must run after listView is assigned above, because loadItems attaches the adapter to it.
        loadItems();
        return rootView;
    }

    /**
     * Each row is a map of display text under "itemName" and minutes under "itemValue". For
     * example, "2" plus the translated hour word is stored as 120, which is 2 × 60. Selection and
     * highlighting match rows by value, so values must stay distinct.
     */
    public final void loadItems() {
        itemList = new ArrayList<>();
        HashMap<String, Object> item0 = new HashMap<>();
        item0.put("itemName", 1 + FunSDK.TS("minute"));
        item0.put("itemValue", 1);
        itemList.add(item0);

        HashMap<String, Object> item1 = new HashMap<>();
        item1.put("itemName", 10 + FunSDK.TS("minute"));
        item1.put("itemValue", 10);
        itemList.add(item1);

        HashMap<String, Object> item2 = new HashMap<>();
        item2.put("itemName", 30 + FunSDK.TS("minute"));
        item2.put("itemValue", 30);
        itemList.add(item2);

        HashMap<String, Object> item3 = new HashMap<>();
        item3.put("itemName", 1 + FunSDK.TS("hour"));
        item3.put("itemValue", 60);
        itemList.add(item3);

        HashMap<String, Object> item4 = new HashMap<>();
        item4.put("itemName", 2 + FunSDK.TS("hour"));
        item4.put("itemValue", 120);
        itemList.add(item4);

        HashMap<String, Object> item5 = new HashMap<>();
        item5.put("itemName", 4 + FunSDK.TS("hour"));
        item5.put("itemValue", 240);
        itemList.add(item5);

        HashMap<String, Object> item6 = new HashMap<>();
        item6.put("itemName", 8 + FunSDK.TS("hour"));
        item6.put("itemValue", 480);
        itemList.add(item6);

        HashMap<String, Object> item7 = new HashMap<>();
        item7.put("itemName", 12 + FunSDK.TS("hour"));
        item7.put("itemValue", 720);
        itemList.add(item7);

        HashMap<String, Object> item8 = new HashMap<>();
        item8.put("itemName", 24 + FunSDK.TS("hour"));
        item8.put("itemValue", 1440);
        itemList.add(item8);

        HashMap<String, Object> item9 = new HashMap<>();
        item9.put("itemName", 48 + FunSDK.TS("hour"));
        item9.put("itemValue", 2880);
        itemList.add(item9);

        // The adapter reads itemList and selectedValue straight from the fragment, so later
        // changes to either show up on the next redraw.
        adapter = new IntervalTimeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast unboxes the Integer stored in the map. Keeping the value rather than the
        // position is what the adapter and the listener compare against.
        selectedValue = (int) itemList.get(position).get("itemValue");

        // Redraws every row, so the old row loses its highlight and the new one gains it.
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws the rows of itemList and marks the one whose minute value equals selectedValue.
     */
    public class IntervalTimeAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        IntervalTimeAdapter() {
            // getContext is read once here. loadItems builds the adapter while the content view is
            // being created, when the fragment has a context.
            inflater = LayoutInflater.from(getContext());
        }
        @Override
        public int getCount() {
            // A null list yields zero rows instead of a NullPointerException.
            return itemList == null ? 0 : itemList.size();
        }

        /**
         * Rows are read from itemList by position, so getItem and getItemId return placeholders.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IntervalTimeItemHolder holder = null;

            // Reuses recycled rows: a new row caches its views in a holder kept in its tag, and a
            // recycled row gets the holder back from that tag.
            if(convertView == null) {
                holder = new IntervalTimeItemHolder();

                convertView = inflater.inflate(R.layout.item_interval_time, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_left);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_right);

                convertView.setTag(holder);
            } else {
                holder = (IntervalTimeItemHolder) convertView.getTag();
            }

            int value = (int) (itemList.get(position).get("itemValue"));
            String title = (String)(itemList.get(position).get("itemName"));
            holder.titleText.setText(title);

            // Both branches set colour and icon because recycled rows keep their old state. For
            // example, with selectedValue 60 only the one-hour row gets the theme colour and the
            // visible icon, and every other row is reset to black with the icon gone.
            if(value == selectedValue) {
                holder.titleText.setTextColor(getResources().getColor(R.color.theme_color));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setTextColor(getResources().getColor(R.color.black));
                holder.icon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's title and icon views so getView skips findViewById on recycled rows.
     */
    public class IntervalTimeItemHolder {
        public TextView titleText;
        public ImageView icon;
    }
}
