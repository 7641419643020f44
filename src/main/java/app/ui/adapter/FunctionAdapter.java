/*
 * RecyclerView adapter showing AnalyzeItem entries as an icon and a label, where enabled items get
 * an alternate icon and the theme colour. selectItem and resetSelection clear every item's enabled
 * flag, optionally enable one, and refresh; a click reports the row position, stored as the view
 * tag in onBindViewHolder, and that item's label to the OnFunctionClickListener.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;

import app.analyze.model.AnalyzeItem;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public Context context;
    public List<AnalyzeItem> items;
    public LayoutInflater inflater;

    public OnFunctionClickListener listener;

    public FunctionAdapter(Context context, List<AnalyzeItem> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * 清空点击状态
     */
    public void clearSelection() {

        // Assumes items is non-null; both callers check that first. Does not refresh the view by
        // itself.
        for (AnalyzeItem item : items) {
            item.setEnabled(false);
        }

    }

    /**
     * 复位点击状态
     */
    public void resetSelection() {
        if (items != null) {
            clearSelection();
            notifyDataSetChanged();
        }
    }

    /**
     * 选中项
     */
    public void selectItem(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            clearSelection();
            items.get(index).setEnabled(true);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public void setItems(List<AnalyzeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, layout_* attributes on the item's root are not applied.
        View view = inflater.inflate(R.layout.function_item, null);
        view.setOnClickListener(this);
        return new FunctionViewHolder(view);
    }

    /**
     * setBackground below needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position tag is what onClick reads back.
        holder.itemView.setTag(position);
        // Both branches use the item's values as drawable resource ids: getIndex when enabled,
        // getType otherwise.
        if (items.get(position).isEnabled()) {
            ((FunctionViewHolder) holder).icon.setImageResource(items.get(position).getIndex());
            ((FunctionViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            ((FunctionViewHolder) holder).icon.setImageResource(items.get(position).getType());
            ((FunctionViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.login_page_color));
        }

        ((FunctionViewHolder) holder).name.setText(items.get(position).getLabel());

        // Bound positions are always below getItemCount, so every row gets the right-line
        // background.
        if (position < getItemCount()) {


            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.smart_analyze_right_line));

        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag holds a boxed Integer, unboxed by the cast; the label comes from items at
            // click time.
            listener.onFunctionClick(v, (int) v.getTag(), items.get((int) v.getTag()).getLabel());
        }
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener) {
        this.listener = listener;
    }

    public interface OnFunctionClickListener {
        /**
         * action carries the row position.
         */
        void onFunctionClick(View v, int action, String label);
    }

    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public FunctionViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.function_view_ico);
            name = (TextView) view.findViewById(R.id.function_view_name);
        }
    }

}
