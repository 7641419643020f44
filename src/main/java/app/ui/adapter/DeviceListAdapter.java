/*
 * Shows GetAllDevListBean devices as swipeable rows and forwards four kinds of tap to an
 * OnDeviceActionListener: a tap or a long press on the row body, a tap on the delete area
 * uncovered by swiping, and a tap on the right-hand quick-control icon. The left icon comes from
 * chooseIcons, which maps DevType to a pair of drawables, and isLinked picks which of the pair is
 * shown; a badge on that icon shows msgCount. Rows with DevType 0 cannot be swiped.
 * setDeviceStatus and setDeviceLinked change one bean in place and then redraw the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.GetAllDevListBean;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.widget.BadgeView;

import java.util.List;

/**
 * @function 左侧菜单列表：可侧滑|单击|长按
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * A scratch pair written by chooseIcons and read straight after by bindHolder; index 0 is used
     * when the device is not linked and index 1 when it is.
     */
    public int[] iconIds;
    public Context context;
    public LayoutInflater inflater;
    public List<GetAllDevListBean> devices;
    /**
     * Optional; every callback checks it for null, so with no listener set taps are ignored,
     * except that the delete tap still closes the swipe menu.
     */
    public OnDeviceActionListener listener;

    public DeviceListAdapter(Context context, List<GetAllDevListBean> devices) {
        this.context = context;
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Changes the bean inside the shared list, so position must be a valid index; the redraw
     * switches the right icon between open and off.
     */
    public void setDeviceStatus(boolean newStatus, int position) {
        devices.get(position).Status = newStatus;
        notifyDataSetChanged();
    }

    /**
     * Works like setDeviceStatus but sets isLinked, which picks the bright or grey left icon.
     */
    public void setDeviceLinked(boolean isLinked, int position) {
        devices.get(position).isLinked = isLinked;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.simplify_select_item, parent, false);
            holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_menu_l);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_ll);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.item_left_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_left_title);
            holder.tipsText = (TextView) convertView.findViewById(R.id.item_left_tips);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.item_right_iv);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.slide_delete);
            // The badge is created once per inflated row and attached to the left icon; later
            // binds only update its count.
            holder.badge = new BadgeView(context);
            holder.badge.setTargetView(holder.leftIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A final copy so the anonymous listeners below can capture the holder. They also capture
        // position and are set again on every bind, so a recycled row reports its current
        // position.
        final ViewHolder finalHolder = holder;
        GetAllDevListBean devListBean = devices.get(position);
        bindHolder(holder, devListBean);
        //提示信息
        if (!TextUtils.isEmpty(devListBean.tips)) {
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText("" + devListBean.tips);
        } else {
            holder.tipsText.setVisibility(View.GONE);
        }
        //设备名称
        holder.titleText.setText(devListBean.DevName);
        //右侧图标
        holder.rightIcon.setVisibility(View.VISIBLE);
        // DevType 6881280 always shows the next arrow and gets no quick-control click; every other
        // type shows its on or off state from Status.
        if (devListBean.DevType == 6881280) {
            holder.rightIcon.setImageResource(R.drawable.icon_next);
        } else {
            if (devListBean.Status) {
                holder.rightIcon.setImageResource(R.drawable.icon_open);
            } else {
                holder.rightIcon.setImageResource(R.drawable.icon_off);
            }
        }

        //滑动状态
        if (devListBean.DevType == 0)
            finalHolder.swipeLayout.setSwipeEnable(false);
        else
            finalHolder.swipeLayout.setSwipeEnable(true);

        //滑动删除
        TextView deleteTV = (TextView) finalHolder.deleteLayout.findViewById(R.id.slide_delete_tv);
        deleteTV.setText(FunSDK.TS("Delete"));
        finalHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(v, position);
                }
                // The swipe menu closes after the callback whether or not a listener is set.
                finalHolder.swipeLayout.smoothClose();
            }
        });
        //快捷控制
        if (finalHolder.rightIcon.getVisibility() == View.VISIBLE &&
                devListBean.DevType != 6881280) {
            // The icon was made visible just above, so only the DevType test decides whether it
            // gets a click handler.
            finalHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRightIconClick(v, position);
                    }
                }
            });
        } else {
            finalHolder.rightIcon.setOnClickListener(null);
            // setOnClickListener makes a view clickable even when given null, so clickability is
            // turned off afterwards; this also drops a listener left on a recycled row.
            finalHolder.rightIcon.setClickable(false);
        }
        //Item点击事件
        finalHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        //Item长按事件
        finalHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, position);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        return convertView;
    }

    public final void chooseIcons(GetAllDevListBean devListBean) {
        // 未知类型保持为 0
        iconIds = new int[2];
        // For example, DevType 5 gives dev_big_eye, or dev_big_eye_on when the device is linked.
        switch (devListBean.DevType) {
            case 0:
                iconIds = new int[]{R.drawable.dev_remote_machine_on, R.drawable.dev_remote_machine_on};
                break;
            case 5:
                iconIds = new int[]{R.drawable.dev_big_eye, R.drawable.dev_big_eye_on};
                break;
            case 7:
                iconIds = new int[]{R.drawable.dev_remote_machine, R.drawable.dev_remote_machine_on};
                break;
            case 11:
                iconIds = new int[]{R.drawable.dev_yellow_man, R.drawable.dev_yellow_man_on};
                break;
            case 6881280:
                iconIds = new int[]{R.drawable.dev_button_on, R.drawable.dev_button_on};
                break;
            case 7471104:
                iconIds = new int[]{R.drawable.dev_gas_sensor, R.drawable.dev_gas_sensor_on};
                break;
            case 7536640:
                iconIds = new int[]{R.drawable.dev_smoke_sensor, R.drawable.dev_smoke_sensor_on};
                break;
            case 7208960:
                iconIds = new int[]{R.drawable.dev_door_sensor, R.drawable.dev_door_sensor_on};
                break;
            case 7274496:
                iconIds = new int[]{R.drawable.dev_human_induction, R.drawable.dev_human_induction_on};
                break;
            case 7340032:
                iconIds = new int[]{R.drawable.dev_light_rain, R.drawable.dev_light_rain_on};
                break;
            case 7405568:
                iconIds = new int[]{R.drawable.dev_environmental_sensor, R.drawable.dev_environmental_sensor_on};
                break;
        }
    }

    public final void bindHolder(final ViewHolder holder, GetAllDevListBean devListBean) {
        // Must run first because it fills the iconIds pair that the next line reads.
        chooseIcons(devListBean);
        holder.leftIcon.setImageResource(devListBean.isLinked
                ? iconIds[1] : iconIds[0]);//亮|灰
        holder.badge.setBadgeCount(devListBean.msgCount);
    }

    public interface OnDeviceActionListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onDeleteClick(View view, int position);

        void onRightIconClick(View view, int position);
    }

    public void setListener(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    public class ViewHolder {
        public SwipeMenuLayout swipeLayout;//滑动布局
        //左侧布局
        public LinearLayout contentLayout;
        public ImageView leftIcon;// 图标
        public TextView titleText;// 标题
        public TextView tipsText;// 提示信息
        //右侧布局
        public ImageView rightIcon;//快捷
        public LinearLayout deleteLayout;
        //红点
        public BadgeView badge;
    }
}
