/*
 * Binds media entries of the timeline into grid cells, showing a time label, video and panorama
 * badges and, in edit mode, a check mark, and loads each cell's image through Glide. Edit mode is
 * shared state: setEditMode and setAllChecked change the checked flags on the raw items list and
 * redraw everything, clicks toggle one flag in place, and getCheckedItems reads the flags back.
 * Positions index displayItems, which includes day headers, while the checked scans walk items,
 * which has none. Clicks and long clicks are forwarded to an optional listener together with the
 * current edit mode.
 */
package app.media.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import app.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//这个是可以选中的adapter;
public class SelectableTimelineAdapter extends TimelineAdapter {

    /**
     * Read by binding and by the click handler; assigning it directly skips the clearing of checks
     * and the redraw that setEditMode performs.
     */
    public boolean editMode = false;

    //注意这里不是传入List<CheckableMediaItem>,而是基类
    public SelectableTimelineAdapter(List<TimelineItem> checkableMediaItems) {
        // The base adapter keeps this list as items and builds displayItems with day headers from
        // it.
        super(checkableMediaItems);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Used for every non-header view type; header rows are created by the base class.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_recycler_view_item, parent, false);
        return new SelectableTimelineAdapter.ItemViewHolder(view);
    }

    /**
     * Walks the raw items in their stored order and collects only CheckableMediaItem entries whose
     * checked flag is set, so plain TimelineItem entries are never returned. Outside edit mode it
     * only logs an error and still returns the scan result.
     */
    public List<TimelineItem> getCheckedItems() {
        if (!editMode) {
            Log.e("ccy", "当前不是编辑模式，不应该会调用到改方法");
        }

        List<TimelineItem> items = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i) instanceof CheckableMediaItem) {
                if (((CheckableMediaItem) this.items.get(i)).checked) {
                    items.add(this.items.get(i));
                }
            }
        }
        return items;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Outside edit mode nothing changes; otherwise every CheckableMediaItem gets the same flag and
     * the whole grid is rebound so the check icons follow.
     */
    public void setAllChecked(boolean check) {
        if (!editMode) {
            Log.e("ccy", "当前不是编辑模式，不应该会调用到改方法");
            return;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i) instanceof CheckableMediaItem) {
                ((CheckableMediaItem) this.items.get(i)).checked = check;
            }
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean on) {
        editMode = on;
        // Leaving edit mode clears every selection so a later edit session starts empty; entering
        // it keeps existing flags.
        if (!on) {
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i) instanceof CheckableMediaItem) {
                    ((CheckableMediaItem) this.items.get(i)).checked = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // position counts header rows too, so it indexes displayItems, not items.
        TimelineItem checkableMediaItem = displayItems.get(position);
        // Elements 3, 4 and 5 of the date array are printed with two digits each; for example 9, 5
        // and 7 give "09:05:07".
        String text = String.format("%02d:%02d:%02d",checkableMediaItem.getDate()[3],checkableMediaItem.getDate()[4],checkableMediaItem.getDate()[5]);
        itemViewHolder.timeText.setText(text);

        if(checkableMediaItem instanceof CheckableMediaItem){
            CheckableMediaItem checkableMedia = (CheckableMediaItem) checkableMediaItem;

            //设置播放按钮
            itemViewHolder.playIcon.setVisibility(checkableMedia.video ? View.VISIBLE : View.GONE);

            //设置全景按钮
            itemViewHolder.fishEyeCover.setVisibility(checkableMedia.fishEye ? View.VISIBLE : View.GONE);

            //设置编辑模式下的checkBox
            if(editMode){
                itemViewHolder.checkIcon.setVisibility(View.VISIBLE);
                itemViewHolder.checkIcon.setImageResource(checkableMedia.checked ? R.drawable.correct_sel : R.drawable.correct_nor);
            }else {
                itemViewHolder.checkIcon.setVisibility(View.GONE);
                // Binding outside edit mode also resets the flag, so a cell that scrolls into view
                // after edit mode ends never keeps a stale selection.
                checkableMedia.checked = false;
            }
        }else{
            // Recycled holders may still show badges from an earlier media item, so they are
            // hidden explicitly for plain entries.
            itemViewHolder.playIcon.setVisibility( View.GONE);
            itemViewHolder.fishEyeCover.setVisibility( View.GONE);
            itemViewHolder.checkIcon.setVisibility( View.GONE);
        }

        loadThumbnail(itemViewHolder.thumbnail, checkableMediaItem);
    }


    public void loadThumbnail(ImageView imageView, TimelineItem item){

        String path = item.getPath();
        // Paths ending in .mp4, .jpg, .jpeg, .bmp or .png go to Glide as they are; the suffix
        // checks are case sensitive, so ".JPG" falls through to thumbnail generation.
        boolean isImg = path.endsWith(".mp4");
        if(!isImg){
            isImg = path.endsWith(".jpg");
        }
        if(!isImg){
            isImg = path.endsWith(".jpeg");
        }
        if(!isImg){
            isImg = path.endsWith(".bmp");
        }
        if(!isImg){
            isImg = path.endsWith(".png");
        }

        if(!isImg){
            //其他格式先生成缩略图
            path = createThumbnailPath(imageView.getContext(), path);
        }

        // pic_bg is shown while loading and again if loading fails.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.pic_bg).error(R.drawable.pic_bg);

        RequestBuilder<Drawable> builder = Glide.with(imageView.getContext()).load(path);
        builder.transition(DrawableTransitionOptions.withCrossFade());
        builder.apply(options).into(imageView);
    }

    public final String createThumbnailPath(Context context, String videoPath) {
        Log.d("ccy","生成fvideo缩略图");
        String thumbnailPath = "";
        File localVideoFile = new File(videoPath.trim());
        // Everything before the last dot of the file name is kept, so "clip.v1.h264" yields
        // "clip.v1".
        int doubleDotIndex=localVideoFile.getName().lastIndexOf(".");
        String fileName = localVideoFile.getName().substring(0, doubleDotIndex);
        // The full source path is hashed into the name, so files that share a base name in
        // different folders or with different extensions get separate thumbnails.
        String filePath = ScreenUtil.getThumbnailDir(context)+File.separator+fileName+"_"
                +Integer.toHexString(localVideoFile.getAbsolutePath().hashCode())+".jpg";
        // Only a result of 0 counts as success; any other result returns the initial value of
        // thumbnailPath instead of filePath.
        int result = FunSDK.GetMediaThumbnail(videoPath, filePath);
        if(result == 0){
            thumbnailPath= filePath;
        }

        return thumbnailPath;
    }

    //内部，每一张图片
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView    thumbnail;
        public ImageView    fishEyeCover;
        public ImageView    playIcon;
        public TextView     timeText;
        public ImageView    checkIcon;

        public ItemViewHolder(View view) {
            super(view);
            thumbnail       = view.findViewById(R.id.item_img);
            fishEyeCover    = view.findViewById(R.id.fish_eye_cover);
            playIcon        = view.findViewById(R.id.imageViewPlay);
            timeText        = view.findViewById(R.id.tvContext);
            checkIcon       = view.findViewById(R.id.ivChecked);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while the item is being removed or before
                    // layout catches up, so such clicks are dropped.
                    int pos =  ItemViewHolder.this.getAdapterPosition();
                    if(pos == RecyclerView.NO_POSITION){
                        return;
                    }
                    if(editMode){
                        //改变check状态
                        boolean checked = ((CheckableMediaItem)displayItems.get(pos)).checked;
                        ((CheckableMediaItem)displayItems.get(pos)).checked = !checked;
                        ItemViewHolder.this.checkIcon.setImageResource(checked ? R.drawable.correct_nor : R.drawable.correct_sel);
                    }

                    if(listener != null){
                        // The listener receives the item after the toggle, so in edit mode its
                        // checked flag already holds the new state.
                        listener.onItemClick(v, displayItems.get(pos), pos, editMode);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos =  ItemViewHolder.this.getAdapterPosition();
                    if(listener != null && pos != RecyclerView.NO_POSITION){
                        listener.onItemLongClick(v, displayItems.get(pos), pos, editMode);
                    }
                    // Returning true consumes the long press, so no click, and no check toggle,
                    // follows it.
                    return true;
                }
            });
        }
    }


    //--------------------------------回调------------------------------------
    public interface OnItemClickListener{
        void onItemClick(View view, TimelineItem checkableMedia, int position, boolean editorMode);
        void onItemLongClick(View view, TimelineItem checkableMedia, int position, boolean editorMode);
    }

    /**
     * Stays null until setListener is called; both handlers then skip the callback.
     */
    public OnItemClickListener listener;
    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
