/*
 * RecyclerView adapter for the results of an account search. Each row shows the account and a
 * translated click-to-share label. A tap reports the position and bean to
 * SearchActionListener.onShare. setUsers replaces the list and redraws all rows.
 */
package app.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.activity.share.data.SearchUserInfoBean;

import app.base.BaseActivity;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.SearchUserHolder> {

    private List<SearchUserInfoBean> users;
    private SearchActionListener listener;

    public SearchUserAdapter(SearchActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public SearchUserHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BaseActivity.translateViews(viewGroup);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_list, null);
        // The inflated root is cast to SwipeMenuLayout, so item_user_list must have that as its
        // root. Swiping is switched off so that search rows respond only to taps.
        SearchUserHolder searchUserHolder = new SearchUserHolder(view);
        ((SwipeMenuLayout)(searchUserHolder.itemView)).setSwipeEnable(false);
        return searchUserHolder;
    }

    @Override
    public void onBindViewHolder(SearchUserHolder holder, int position) {
        SearchUserInfoBean user = users.get(position);
        // Null entries are skipped, so a recycled row keeps its old text.
        if (user != null) {
            holder.item.setTitle(user.getAccount());
            holder.item.setRightText(FunSDK.TS("TR_Click_To_Share"));
        }
    }

    public void setUsers(List<SearchUserInfoBean> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }


    public class SearchUserHolder extends RecyclerView.ViewHolder {
        public ListSelectItem item;

        public SearchUserHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lis_user_info);
            item.setOnClickListener((View v) -> {
                if (listener != null) {
                    int pos = getAdapterPosition();
                    // Returning on NO_POSITION avoids users.get(-1) for a row that is being
                    // removed or is not laid out yet.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SearchUserInfoBean user = users.get(pos);
                    listener.onShare(pos, user);
                }
            });
        }
    }

    /**
     * onShare receives the adapter position and the search result bean at that position, even
     * though the parameter is named devInfo.
     */
    public interface SearchActionListener {
        void onShare(int pos, SearchUserInfoBean devInfo);
    }
}
