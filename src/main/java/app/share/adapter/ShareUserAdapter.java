/*
 * RecyclerView adapter for the accounts this user has shared a device with. Each row is a
 * swipeable SwipeMenuLayout. Tapping a row slides it open to show a delete button, and pressing
 * that button reports the position and bean to ShareActionListener.onCancelShare. The tip combines
 * a formatted time with the share state. Every holder created is stored so that resetItemState can
 * close all the rows.
 */
package app.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.activity.share.data.MyShareUserInfoBean;

import app.base.BaseActivity;
import app.util.MsgParser;

import java.util.ArrayList;
import java.util.List;

public class ShareUserAdapter extends RecyclerView.Adapter<ShareUserAdapter.ShareUserHolder> {

    private List<MyShareUserInfoBean> users;
    private ShareActionListener listener;
    /**
     * Every holder built by onCreateViewHolder is added here and none is ever removed. The list
     * therefore also holds recycled, off-screen holders for as long as the adapter lives.
     */
    private List<ShareUserHolder> holders = new ArrayList<>();

    public ShareUserAdapter(ShareActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public ShareUserHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Unlike the other share adapters, this one translates text in the holder constructor
        // rather than at this point.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_list, null);
        ShareUserHolder shareUserHolder = new ShareUserHolder(view);
        ((SwipeMenuLayout)(shareUserHolder.itemView)).setSwipeEnable(true);
        // Swiping is enabled so the delete button can be revealed, and the holder is stored for
        // resetItemState.
        holders.add(shareUserHolder);
        return shareUserHolder;
    }

    @Override
    public void onBindViewHolder(ShareUserHolder holder, int position) {
        MyShareUserInfoBean user = users.get(position);
        if (user != null) {
            holder.item.setTitle(user.getAccount());
            bindShareState(holder.item, user);
        }
    }

    public void setUsers(List<MyShareUserInfoBean> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    /**
     * Closes the rows swiped open to their delete button.
     */
    public void resetItemState() {
        // Walking all stored holders, not just visible ones, also closes rows that are recycled.
        for (ShareUserHolder holder : holders) {
            ((SwipeMenuLayout) holder.itemView).smoothClose();
        }
    }


    public class ShareUserHolder extends RecyclerView.ViewHolder {
        public ListSelectItem item;
        public Button deleteButton;


        public ShareUserHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lis_user_info);
            deleteButton = itemView.findViewById(R.id.btn_item_user_list_delete);
            item.setOnClickListener((View v) -> {
                // A tap only expands the menu, so cancelling a share takes a second tap on the
                // delete button.
                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) itemView;
                swipeMenuLayout.smoothExpand();
            });
            deleteButton.setOnClickListener((View v) -> {
                if (listener != null) {
                    int pos = getAdapterPosition();
                    // NO_POSITION guards against reading users.get(-1) while the row is being
                    // removed.
                    if (pos == RecyclerView.NO_POSITION) return;
                    MyShareUserInfoBean user = users.get(pos);
                    listener.onCancelShare(pos, user);
                }
            });

            // Translation runs once per holder, when it is created, over the whole row including
            // the delete button.
            ViewGroup viewGroup = (ViewGroup) itemView;
            BaseActivity.translateViews(viewGroup);
        }
    }

    private void bindShareState(ListSelectItem item, MyShareUserInfoBean user) {
        if (user == null) return;
        StringBuffer sb = new StringBuffer();
        // With a null state the buffer stays empty and the tip is cleared.
        if (user.getShareState() != null) {
            // share state: 0 not yet accepted, 1 accepted, 2 rejected
            switch (user.getShareState()) {
                case 1:
                    // Accepted and rejected rows use the accept time, while pending rows use the
                    // share time. A null time falls back to 0L before MsgParser.formatTime is
                    // called. Example: state 0 with share time t gives formatTime(t) followed by a
                    // space and the not-yet-accepted label.
                    sb.append(MsgParser.formatTime(user.getAcceptTime() != null ? user.getAcceptTime() : 0L));
                    sb.append(" " + FunSDK.TS("TR_Shared_Accpet"));
                    break;
                case 0:
                    sb.append(MsgParser.formatTime(user.getShareTime() != null ? user.getShareTime() : 0L));
                    sb.append(" " + FunSDK.TS("TR_Shared_Not_Yet_Accept"));
                    break;
                case 2:
                    sb.append(MsgParser.formatTime(user.getAcceptTime() != null ? user.getAcceptTime() : 0L));
                    sb.append(" " + FunSDK.TS("TR_Shared_Reject"));
                    break;
            }
        }
        // A state outside 0, 1 and 2 also leaves the buffer empty, which clears the tip.
        item.setTip(sb.toString());
    }

    /**
     * onCancelShare receives the adapter position and the share bean of the row whose delete
     * button was pressed.
     */
    public interface ShareActionListener {
        void onCancelShare(int pos, MyShareUserInfoBean devInfo);
    }
}
