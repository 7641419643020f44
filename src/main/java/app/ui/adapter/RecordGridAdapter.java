/*
 * Fills a RecyclerView with XMRecordView cells from a list of maps, each holding a char[][] under
 * "data" and a String under "time". Every cell gets a width of totalWidth divided by spanCount.
 * The first and last spanCount/2 positions are bound as hidden padding cells, so the real records
 * sit between them. A click goes from RecordViewHolder to the adapter, which acts as both of its
 * listeners, and then on to the listeners the caller set, with a null AdapterView.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.XMRecordView;

import java.util.List;
import java.util.Map;

public class RecordGridAdapter extends RecyclerView.Adapter<RecordGridAdapter.RecordViewHolder> implements
    OnItemClickListener, OnItemLongClickListener {
  public Context context;
  public List<Map<String, Object>> data;
  public int totalWidth;// 总宽度
  public int spanCount;//占比例
  public LayoutInflater inflater;
  public int timeUnit;

  public OnItemLongClickListener longClickListener;
  public OnItemClickListener clickListener;

  public RecordGridAdapter(Context context, List<Map<String, Object>> list, int totalWidth, int counts, int timeUnit) {
    this.context = context;
    this.data = list;
    this.totalWidth = totalWidth;
    // A count of zero or less falls back to 4; updateData applies the same rule.
    this.spanCount = counts > 0 ? counts : 4;
    this.timeUnit = timeUnit;
    this.inflater = LayoutInflater.from(this.context);
  }

  @Override public int getItemCount() {
    return data == null ? 0 : data.size();
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (clickListener != null) {
      clickListener.onItemClick(parent, view, position, id);
    }
  }

  /**
   * Returns false whatever the caller's listener returns.
   */
  @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    if (longClickListener != null) {
      longClickListener.onItemLongClick(parent, view, position, id);
    }
    return false;
  }

  @Override public void onBindViewHolder(RecordViewHolder holder, int position) {
    // With spanCount 4 and 10 items, positions 0–1 and 8–9 are hidden and 2–7 show data. Integer
    // division means spanCount 5 also pads 2 at each end.
    if (position < spanCount / 2 || position >= getItemCount() - spanCount / 2) {
      holder.recordView.setShow(false);
      holder.recordView.requestLayout();
    } else {
      // The view's unit is timeUnit times 60, and it is set only when it differs from the current
      // value.
      if (holder.recordView.getTimeUnit() != timeUnit * 60) {
        holder.recordView.setTimeUnit(timeUnit * 60);
      }
      // The casts require a char[][] under data and a String under time; any other type throws
      // ClassCastException.
      holder.recordView.setData((char[][]) data.get(position).get("data"));
      holder.recordView.setShowTime((String) data.get(position).get("time"));
      holder.recordView.requestLayout();
      holder.recordView.setShow(true);
      // Flags the last data cell; with 10 items and spanCount 4 that is position 7, since 7 + 1
      // equals 10 − 2.
      holder.recordView.setLastTime(position + 1 == getItemCount() - spanCount / 2);
    }
  }

  @Override public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = inflater.inflate(R.layout.match_league_round_item, parent, false);
    RecordViewHolder holder = new RecordViewHolder(v, this, this);
    holder.layout = (LinearLayout) v.findViewById(R.id.match_league_roung_item_ll);
    holder.recordView = (XMRecordView) v.findViewById(R.id.imageView);
    holder.titleView = (TextView) v.findViewById(R.id.textView);

    // The width is set only here, when the holder is created, from the spanCount at that time; for
    // example 1080 / 4 gives 270.
    holder.layout.getLayoutParams().width = totalWidth / spanCount;

    return holder;
  }

  //counts占比
  public void updateData(List<Map<String, Object>> data, int counts, int timeUnit) {
    this.spanCount = counts > 0 ? counts : 4;
    this.timeUnit = timeUnit;
    this.data = data;
    // Rebinds every item so that the new padding range, time unit and data take effect.
    notifyDataSetChanged();
  }

  public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    this.longClickListener = listener;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.clickListener = listener;
  }

  public static class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout layout;
    public XMRecordView recordView;
    public TextView titleView;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public RecordViewHolder(View itemView, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
      super(itemView);
      this.clickListener = clickListener;
      this.longClickListener = longClickListener;
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // The position passed is the adapter position at the moment of the click, and the
      // AdapterView argument is null, so listeners cannot use parent.
      if (clickListener != null)
        clickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
    }

    @Override
    public boolean onLongClick(View v) {
      if (longClickListener != null)
        longClickListener.onItemLongClick(null, v, getAdapterPosition(), getItemId());
      // Returning false means the long press is not reported as consumed.
      return false;
    }
  }
}
