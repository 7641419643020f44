/*
 * RecyclerView adapter for devices that other accounts share with this one. Each row shows the
 * device id as its title and a tip naming the sharing account and the share state. setUsers swaps
 * in a list and redraws every row. Row taps are passed to OtherShareDevView.onItemAction with the
 * position and the bean. Binding and the click handler both read the same users reference, so they
 * always see the list last given to setUsers.
 */
package app.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.sydevia.activity.share.data.OtherShareDevUserBean;

import app.base.BaseActivity;
import app.share.view.OtherShareDevView;

import java.util.List;

public class OtherShareDevAdapter extends RecyclerView.Adapter<OtherShareDevAdapter.OtherShareDevHolder> {

    private List<OtherShareDevUserBean> users;
    private OtherShareDevView view;

    public OtherShareDevAdapter(OtherShareDevView view) {
        this.view = view;
    }

    @Override
    public int getItemCount() {
        // Before setUsers runs, the list is null and no rows exist, so onBindViewHolder never
        // reads a null list.
        return users == null ? 0 : users.size();
    }

    @Override
    public OtherShareDevHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BaseActivity.translateViews(viewGroup);
        // Passing null as the parent means the root layout params of the row are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_dev_list, null);
        return new OtherShareDevHolder(view);
    }

    @Override
    public void onBindViewHolder(OtherShareDevHolder holder, int position) {
        OtherShareDevUserBean user = users.get(position);
        // A null entry skips binding, so a recycled row keeps the title and tip it showed before.
        if (user != null) {
            holder.item.setTitle(user.getDevId());
            bindShareState(holder.item, user);
        }
    }

    private void bindShareState(ListSelectItem item, OtherShareDevUserBean user) {
        if (user == null) return;
        // States other than 0, 1 or 2 leave the buffer empty, which clears the tip. For state 1
        // with account a, the tip is TR_Come_From formatted with a, followed by the accepted label
        // in parentheses.
        StringBuffer sb = new StringBuffer();
        // share state: 0 not yet accepted, 1 accepted, 2 rejected
        switch (user.getShareState()) {
            case 1:
                sb.append(String.format(FunSDK.TS("TR_Come_From"), user.getAccount()) + "(" + FunSDK.TS("TR_Shared_Accpet") + ")");
                break;
            case 0:
                sb.append(String.format(FunSDK.TS("TR_Come_From"), user.getAccount()) + "(" + FunSDK.TS("TR_Shared_Click_Accpet_Share") + ")");
                break;
            case 2:
                sb.append(String.format(FunSDK.TS("TR_Come_From"), user.getAccount()) + "(" + FunSDK.TS("TR_Shared_Reject") + ")");
                break;
        }
        item.setTip(sb.toString());
    }

    public void setUsers(List<OtherShareDevUserBean> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    public class OtherShareDevHolder extends RecyclerView.ViewHolder {
        public ListSelectItem item;

        public OtherShareDevHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lis_share_dev_info);
            item.setOnClickListener( v -> {
                // NO_POSITION appears while a row is being removed or before layout has placed it,
                // and reading the list then would fail.
                if (view != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    OtherShareDevUserBean bean = users.get(getAdapterPosition());
                    view.onItemAction(getAdapterPosition(), bean);
                }
            });
        }
    }
}
