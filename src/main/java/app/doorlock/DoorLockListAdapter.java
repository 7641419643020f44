/*
 * ListView adapter that binds each DoorLockBean to a swipe-to-delete row showing a status icon,
 * name and enable icon. getView reuses rows through a ViewHolder stored as the view tag, and
 * rebinds every widget and click handler on each call. Clicks on the row body, the delete area and
 * the right icon are forwarded with the row position to the listener set through setListener.
 */
package app.doorlock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.sydevia.widget.SwipeMenuLayout;

import app.ui.adapter.DeviceListAdapter;

import java.util.List;

/**
 * 门锁列表适配器
 *
 */
public class DoorLockListAdapter extends BaseAdapter {
    /**
     * The caller's list, held directly, so getCount and getView see any later change to it.
     */
    public List<DoorLockBean> locks;

    public DoorLockListAdapter(List<DoorLockBean> locks) {
        this.locks = locks;
    }

    @Override
    public int getCount() {
        return locks.size();
    }

    @Override
    public Object getItem(int position) {
        return locks.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every property and listener is set on both the new and the recycled path, so a recycled row
     * never keeps the state of the lock it showed before.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null view means nothing to recycle: inflate the row, look up its children once, and
        // keep them in a ViewHolder stored as the tag.
        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_doorlock_list, viewGroup, false);

            holder.swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.swipe_menu_l);
            holder.leftImage = (ImageView) view.findViewById(R.id.item_left_iv);
            holder.rightImage = (ImageView) view.findViewById(R.id.item_right_iv);
            holder.titleText = (TextView) view.findViewById(R.id.item_left_title);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.item_ll);
            holder.deleteLayout = (LinearLayout) view.findViewById(R.id.slide_delete);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final DoorLockBean lock = locks.get(position);

        // DevType 0 rows cannot be swiped open, so they get no delete menu; other types can, and
        // their icon follows LockStatus (1 shows the on image).
        if (lock.DevType == 0) {
            holder.swipeLayout.setSwipeEnable(false);
            holder.leftImage.setImageResource(lock.LockStatus == 1 ? R.drawable.dev_remote_machine_on : R.drawable.dev_remote_machine_on);
        } else {
            holder.leftImage.setImageResource(lock.LockStatus == 1 ? R.drawable.doorlock_on : R.drawable.doorlock_off);
            holder.swipeLayout.setSwipeEnable(true);
        }

        // String concatenation makes this a String even when DoorLockName is null, so the text
        // shows "null" instead of throwing.
        holder.titleText.setText(lock.DoorLockName + "");

        // The right icon reflects Enable and also acts as its own click target below.
        holder.rightImage.setImageResource(lock.Enable ? R.drawable.icon_open : R.drawable.icon_off);

        TextView sliderDeleteTv = (TextView) holder.deleteLayout.findViewById(R.id.slide_delete_tv);
        sliderDeleteTv.setText(FunSDK.TS("Delete"));

        // Handlers are rebuilt on each bind so they capture the current position, not the one the
        // recycled row had.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view, position);
                }
                return true;
            }
        });

        final ViewHolder current = holder;

        // After notifying the listener, the swipe menu is closed so the row does not stay open on
        // the next bind.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClick(view, position);
                }
                current.swipeLayout.smoothClose();
            }
        });

        holder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRightIconClick(view, position);
                }
            }
        });

        return view;
    }

    /**
     * Shared action callback interface from DeviceListAdapter; while null, all row clicks are
     * ignored.
     */
    public DeviceListAdapter.OnDeviceActionListener listener;

    public void setListener(DeviceListAdapter.OnDeviceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public SwipeMenuLayout swipeLayout;
        public ImageView rightImage;
        public ImageView leftImage;
        public TextView titleText;
        public LinearLayout contentLayout;
        public LinearLayout deleteLayout;
    }
}
