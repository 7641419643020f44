/*
 * Renders one row per MsgUserInfo with the user's nickname and door opening count. A heading names
 * the opening method when it is one of three known types. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package doorlock.msg.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;
import com.ui.controls.ListSelectItem;

import java.util.List;

public class DoorLockStatisticsAdapter extends BaseAdapter {
    public List<DoorLockOpenCountBean.MsgUserInfo> userInfos;
    public LayoutInflater inflater;

    public DoorLockStatisticsAdapter(Context context, List<DoorLockOpenCountBean.MsgUserInfo> userInfos) {
        this.inflater = LayoutInflater.from(context);
        this.userInfos = userInfos;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty instead of failing.
        return userInfos == null ? 0 : userInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder h;
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (view == null) {
            h = new ViewHolder();
            view = inflater.inflate(R.layout.doorlock_msg_statistics_item, viewGroup, false);
            h.typeLayout = view.findViewById(R.id.open_door_type_ll);
            h.typeText = view.findViewById(R.id.open_door_type_tv);
            h.userItem = view.findViewById(R.id.doorlock_msg_user_info);
            view.setTag(h);
        } else {
            h = (ViewHolder) view.getTag();
        }
        DoorLockOpenCountBean.MsgUserInfo userInfo = userInfos.get(i);
        // A null entry leaves the row as it was last bound, which for a recycled view shows
        // another entry's data.
        if (userInfo != null) {
            String openDoorType = userInfo.getOpenDoorType();
            // Only the three known opening methods show the heading with a translated label, and
            // any other value hides it.
            switch (openDoorType) {
                case "Passwd":
                    h.typeLayout.setVisibility(View.VISIBLE);
                    h.typeText.setText(FunSDK.TS("OpenDoorByPassword"));
                    break;
                case "Card":
                    h.typeLayout.setVisibility(View.VISIBLE);
                    h.typeText.setText(FunSDK.TS("OpenDoorByCard"));
                    break;
                case "FingerPrint":
                    h.typeLayout.setVisibility(View.VISIBLE);
                    h.typeText.setText(FunSDK.TS("OpenDoorByFingerPrint"));
                    break;
                default:
                    h.typeLayout.setVisibility(View.GONE);
                    break;
            }
            h.userItem.setTitle(userInfo.getUserNickName());
            // The right text is the count followed by the translated unit. For example, an open
            // count of 3 becomes "3" followed by the "sCount" text.
            h.userItem.setRightText(userInfo.getOpenCount() + FunSDK.TS("sCount"));
        }
        return view;
    }

    public class ViewHolder {
        public LinearLayout typeLayout;
        public TextView typeText;
        public ListSelectItem userItem;
    }
}
