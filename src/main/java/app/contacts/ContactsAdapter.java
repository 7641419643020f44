/*
 * Shows contacts as ListSelectItem rows and tracks one selected row. When a row is bound, its
 * right-side image state is 1 if it is the selected position and 0 otherwise. setSelectedPosition
 * rebinds every row, so the old selection clears. A tap on a row or on its right image reaches the
 * external OnItemClickListener with the row's adapter position.
 */
package app.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.ListSelectItem;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    public List<Contact> contacts;
    public OnItemClickListener clickListener;

    /**
     * -1 means no row is selected, so every row shows image state 0.
     */
    public int selectedPosition = -1;

    public ContactsAdapter(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is used because both the previously selected row and the newly selected
        // row must rebind.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact user = contacts.get(position);
        holder.contactItem.setTitle(user.userName);
        holder.contactItem.setRightImage(position == selectedPosition ? 1 : 0);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.idrset_contracts_item, parent, false);
        return new ContactViewHolder(root);
    }

    @Override
    public int getItemCount() {
        // Reads contacts directly, so the list given to the constructor must not be null.
        return contacts.size();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ListSelectItem contactItem;

        public ContactViewHolder(View itemView) {
            super(itemView);
            contactItem = (ListSelectItem) itemView.findViewById(R.id.contacts_item);
            contactItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position may be -1 (RecyclerView.NO_POSITION) while the row is being
                        // removed or the layout is pending.
                        clickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            contactItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
                @Override
                public void onRightClick(ListSelectItem listSelectItem, View v) {
                    // Passes a right-image tap on to the row's own click listener, so both parts
                    // of the row act the same.
                    listSelectItem.performClick();
                }
            });
        }
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
