/*
 * RecyclerView adapter for the devices this account has shared. Each row shows the device id and a
 * tip with the number of users sharing that device. The left image gets rounded corners. Taps go
 * to ShareUserView.onItemAction with the position and bean, and setUsers replaces the list.
 */
package app.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.sydevia.activity.share.data.MyShareUserInfoBean;

import app.base.BaseActivity;
import app.share.view.ShareUserView;

import java.util.List;

public class ShareDevAdapter extends RecyclerView.Adapter<ShareDevAdapter.ShareDevHolder> {

    private List<MyShareUserInfoBean> users;
    private ShareUserView view;

    public ShareDevAdapter(ShareUserView view) {
        this.view = view;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public ShareDevHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BaseActivity.translateViews(viewGroup);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_dev_list, null);
        return new ShareDevHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareDevHolder holder, int position) {
        MyShareUserInfoBean user = users.get(position);
        if (user != null) {
            holder.item.setTitle(user.getDevId());
            // The count fills the placeholder of the translated TR_Share_User_Count text. For
            // example, a count of 3 puts 3 into that text.
            holder.item.setTip(String.format(FunSDK.TS("TR_Share_User_Count"),user.getSameDevUserCount()));
        }
    }


    public void setUsers(List<MyShareUserInfoBean> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    public class ShareDevHolder extends RecyclerView.ViewHolder {
        public ListSelectItem item;

        public ShareDevHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lis_share_dev_info);
            // getDimension returns the radius dimen already converted to pixels.
            item.setLeftImgRadius(itemView.getContext().getResources().getDimension(R.dimen.radius));
            item.setOnClickListener( v -> {
                // The position is checked against NO_POSITION so a tap during removal or before
                // layout never indexes the list.
                if (view != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    MyShareUserInfoBean user = users.get(getAdapterPosition());
                    view.onItemAction(getAdapterPosition(),user);
                }
            });
        }
    }
}
