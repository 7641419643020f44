/*
 * Renders door lock user beans as list rows. Each row shows the nickname and, when the bean asks
 * for it, a label for how that user opens the door. Recycled rows reuse their child views through
 * a ViewHolder stored in the view tag. A null list counts as empty.
 */
package app.doorlock.userauth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean.UserBean;
import com.ui.controls.ListSelectItem;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports zero, so no row is requested.
     */
    public List<UserBean> users;
    public LayoutInflater inflater;

    public UserListAdapter(Context context, List<UserBean> users) {
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    /**
     * Only swaps the reference; the list redraws once notifyDataSetChanged is called.
     */
    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use it inflates the row and caches the three child views in a tagged holder, so
        // recycled views skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.doorlock_msg_statistics_item, parent, false);
            holder.openDoorTypeLayout = (LinearLayout) convertView.findViewById(R.id.open_door_type_ll);
            holder.openDoorTypeText = (TextView) convertView.findViewById(R.id.open_door_type_tv);
            holder.userInfoItem = (ListSelectItem) convertView.findViewById(R.id.doorlock_msg_user_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserBean userBean = users.get(position);
        if (userBean != null) {
            // A recycled row may still show another user's label, so every branch sets the label's
            // visibility.
            if (userBean.isDoorTpyeShow()) {
                // Maps the three known type strings to translated labels, for example CardManger
                // shows OpenDoorByCard; any other string hides the label.
                switch (userBean.getOpenDoorType()) {
                    case "FingerManger":
                        holder.openDoorTypeLayout.setVisibility(View.VISIBLE);
                        holder.openDoorTypeText.setText(FunSDK.TS("OpenDoorByFingerPrint"));
                        break;
                    case "CardManger":
                        holder.openDoorTypeLayout.setVisibility(View.VISIBLE);
                        holder.openDoorTypeText.setText(FunSDK.TS("OpenDoorByCard"));
                        break;
                    case "PassWdManger":
                        holder.openDoorTypeLayout.setVisibility(View.VISIBLE);
                        holder.openDoorTypeText.setText(FunSDK.TS("OpenDoorByPassword"));
                        break;
                    default:
                        holder.openDoorTypeLayout.setVisibility(View.GONE);
                        break;
                }

            }else {
               holder.openDoorTypeLayout.setVisibility(View.GONE);
            }

            // The title is set for every non-null bean, replacing the name left on a recycled row.
            holder.userInfoItem.setTitle(userBean.NickName);
        }
        return convertView;
    }

    public class ViewHolder {
        public LinearLayout openDoorTypeLayout;
        public TextView openDoorTypeText;
        public ListSelectItem userInfoItem;
    }
}
