/*
 * Turns a flat list of timeline entries into a grid list grouped by day, with a header entry of
 * item type 1 before each day's entries, newest day and time first. buildDisplayItems produces
 * displayItems and refills dayCounts; removeItems and addItem then patch items, displayItems and
 * dayCounts incrementally instead of rebuilding, so the three must stay in step. Header rows are
 * created and bound here, while every other view type goes to the subclass's abstract create and
 * bind methods. When attached to a GridLayoutManager, headers span a full row.
 */
package app.media.timeline;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //这个是原始数据，不包含时间头；是外部传入的
    public List<TimelineItem> items;

    //这个是实际上呈现的；这里包含时间头和实际数据
    public List<TimelineItem> displayItems;

    //每天包含的文件数量，key为TimelineItem.getDay()
    public SparseIntArray dayCounts = new SparseIntArray();

    public TimelineAdapter(List<TimelineItem> items) {
        // The list is kept by reference, so removeItems and addItem change the caller's list as
        // well.
        this.items = items;
        displayItems = buildDisplayItems(items);
    }

    /**
     * Each entry must be a non-header item already counted in dayCounts; a header, or a day with
     * no count, throws RuntimeException part way, after earlier entries were already removed.
     * Headers whose day count drops to zero are collected and removed after the loop, followed by
     * a full refresh.
     */
    public void removeItems(List<TimelineItem> deleteItems){
        List<TimelineItem> deleteHeads = new ArrayList<>(); //要删除的头
        for(int i = 0; i < deleteItems.size(); i++){
            TimelineItem deleteItem = deleteItems.get(i);
            //1.数据-1
            //不支持这种删除，如TimelineItem.getItemType() == 1这种
            if(deleteItem.getItemType() == 1){
                throw new RuntimeException("i = " + i + ";该位置是时间头，不会由外部调用删除，检查代码");
            }

            // remove(Object) drops the first equal entry from each list; both are updated so items
            // and displayItems keep the same data entries.
            items.remove(deleteItem);
            displayItems.remove(deleteItem);

            //day数量-1
            int count = dayCounts.get(deleteItem.getDay());
            if(count <= 0){
                throw new RuntimeException(deleteItem.toString() + ",该天内的文件数count = " + count + ";正常情况下不可能<=0的，检查代码错误");
            }
            count--;
            dayCounts.put(deleteItem.getDay(),count);
            //如果没有数据，记得把头也删除
            if(count == 0){
                // The header is still in displayItems at this point; the search stops at the first
                // header of that day.
                for(int j = 0; j < displayItems.size(); j++){
                    if(displayItems.get(j).getItemType() == 1
                            && displayItems.get(j).getDay() == deleteItem.getDay()){
                        deleteHeads.add(displayItems.get(j));
                        break;
                    }
                }
            }
        }

        //显示数据
        displayItems.removeAll(deleteHeads);

        //刷新
        notifyDataSetChanged();
    }

    public void setItems(List<TimelineItem> items) {
        this.items = items;
        // Rebuilds from scratch, which also recounts dayCounts.
        displayItems = buildDisplayItems(items);
        notifyDataSetChanged();
    }

    /**
     * 根据实际的数据，构建TimelineItems，这里面会加入头部Item(也就是时间)
     * @param timelineItems 所有的元素
     */
    public  List<TimelineItem> buildDisplayItems(List<TimelineItem> timelineItems) {
        //1.对所有视频重新排序
        List<TimelineItem> resultVideos = new ArrayList<>(timelineItems);
        // Sorts a copy so the caller's list keeps its order: a larger day comes first, and within
        // one day a larger time comes first.
        Collections.sort(resultVideos, new Comparator<TimelineItem>() {
            @Override
            public int compare(TimelineItem o1, TimelineItem o2) {
                if(o1 == o2){
                    return 0;
                }

                //时间降序
                int o1Time = o1.getTime();
                int o1Day = o1.getDay();
                int o2Time = o2.getTime();
                int o2Day = o2.getDay();
                //先比天
                if(o1Day > o2Day){
                    return -1;
                }else if(o1Day < o2Day){
                    return 1;
                }

                //后比时间
                if(o1Time > o2Time){
                    return -1;
                }else if(o1Time < o2Time){
                    return 1;
                }else {
                    return 0;
                }
            }
        });

        //2.前一个天数和当前天数不同时，插入时间头
        int lastDay = -1;
        // Inserting a header at i shifts the current entry to i+1; lastDay is set from it, so when
        // the loop reaches i+1 the same day no longer adds a header. For example (day 5, time 10),
        // (day 7, time 3), (day 5, time 20) sort to 7/3, 5/20, 5/10 and become H7, 7/3, H5, 5/20,
        // 5/10, with dayCounts 7 to 1 and 5 to 2.
        for (int i = 0; i < resultVideos.size(); i++) {
            if (resultVideos.get(i).getItemType() == 1) {
                continue;
            }
            int day = resultVideos.get(i).getDay();
            if(day != lastDay){
                // The header copies the date of the first entry of its day, so it shows that day's
                // date and reports the same getDay.
                TimelineItem head = new TimelineItem();
                head.setItemType(1);
                head.setDate(resultVideos.get(i).getDate());
                resultVideos.add(i, head);
            }
            lastDay = day;
        }

        // Cleared first so counts from the previous list do not carry over into the rebuilt one.
        dayCounts.clear();

        //3.统计每天的有效数据
        for (int i = 0; i < resultVideos.size(); i++) {
            // Only type 0 entries are counted, so headers never add to a day's total.
            if (resultVideos.get(i).getItemType() != 0) {
                continue;
            }

            int count = dayCounts.get(resultVideos.get(i).getDay());
            dayCounts.put(resultVideos.get(i).getDay(), count+1);
        }

        return resultVideos;
    }

    public List<TimelineItem> getDisplayItems() {
        return displayItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        if(viewtype == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_recycler_view_head, parent, false);
            return new TimelineAdapter.HeaderViewHolder(view);
        }else {
            //抽象，子类调用
            return onCreateItemViewHolder(parent, viewtype);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        System.currentTimeMillis();

        if (getItemViewType(position) == 1) {
            TimelineAdapter.HeaderViewHolder lcDateListHeaderItem = (TimelineAdapter.HeaderViewHolder) holder;
            int[] itemMsg = displayItems.get(position).getDate();
            // Date elements are printed in reverse index order joined by slashes, so {1, 2, 3}
            // gives "3/2/1".
            String time = itemMsg[2] + "/" + itemMsg[1] + "/" + itemMsg[0];
            lcDateListHeaderItem.headerText.setText(time);
        }
        else{
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's item type is the view type, so 1 gets a header holder and every other value
        // goes to the subclass.
        return displayItems.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    /**
     * 外部调用这个新增数据
     */
    public void addItem(TimelineItem item){
        // Headers are created only by this class; an entry of type 1 passed in throws before
        // anything changes.
        if(item.getItemType() == 1){
            throw new RuntimeException("外部不应该会调用添加时间头item，检查错误");
        }

        //1.数据+1
        items.add(item);
        // The item goes right under its day's header, so it becomes the first entry of that day
        // whatever its time.
        for (int i = 0; i < displayItems.size(); i++) {
            //查找该天的头是否已经存在(displayItems包含头)
            if(displayItems.get(i).getItemType() == 1
                    && displayItems.get(i).getDay() == item.getDay()){
                //2.1显示数据+1
                displayItems.add(i+1, item); //在天之下；

                //2.2计算天中的文件数量+1
                int count = dayCounts.get(item.getDay());
                count++;
                dayCounts.put(item.getDay(), count);

                //3.插入通知
                notifyItemInserted(i+1);
                return;
            }
        }

        //该天不存在，就必须添加天头
        TimelineItem head = new TimelineItem();
        head.setItemType(1);
        head.setDate(item.getDate());
        //显示数据+1，添加在最前面
        displayItems.add(0, head);
        displayItems.add(1, item); //在天之下；

        //计算天中的文件数量+1
        int count = dayCounts.get(item.getDay());
        count++;
        dayCounts.put(item.getDay(), count);
        //通知插入
        notifyItemRangeInserted(0, 2);
    }

    //子类实现自己的ViewHolder
    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                              int viewType);
    //子类实现，绑定自己的holder
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager gets a span lookup; other layout managers keep their own
        // layout.
        RecyclerView.LayoutManager mLayoutManager_2 = recyclerView.getLayoutManager();
        if ((mLayoutManager_2 instanceof GridLayoutManager)) {
            GridLayoutManager localGridLayoutManager = (GridLayoutManager) mLayoutManager_2;

            //时间头占满一整行
            final int spanSize = localGridLayoutManager.getSpanCount();

            // With a span count of 4, a header takes all 4 columns and each item one, so items
            // fill four to a row under their header.
            localGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int pos) {
                    return TimelineAdapter.this.getItemViewType(pos) == 1?
                            spanSize : 1;
                }
            });
        }
    }


    //---------------------------HeadUI--------------------------------
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            this.headerText = ((TextView) view.findViewById(R.id.header_tv));
        }
    }


}
