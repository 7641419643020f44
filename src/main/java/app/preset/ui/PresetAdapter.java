/*
 * Shows one page of four preset slots. Each slot position maps to preset index page * 4 +
 * position; slots past the list end show only their number. Each filled slot loads its image from
 * a local file path, and clicks on filled slots go to the listener with the slot position and the
 * preset index.
 */
package app.preset.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.widget.BadgeImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ImageHolder> {

	public DisplayImageOptions options;							//设置图片的相关属性
	public List<PresetBean> presets;					//预置点列表
	public int page;									//第几个页面
	public OnItemClickListener listener;				//图片点击的监听器
	
	public PresetAdapter(List<PresetBean> presets, int page) {
		
		this.presets = presets;
		this.page = page;
		
		//图片的相关属性配置
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Images are cached in memory, decoded as RGB_565 at 2 bytes per pixel, and show the same
		// placeholder while loading and on failure.
		builder.cacheInMemory(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.showImageOnLoading(R.drawable.monitor_bg);
		builder.showImageOnFail(R.drawable.monitor_bg);
		this.options = builder.build();
	}
	
	@Override
	public void onBindViewHolder(ImageHolder viewHolder, final int position) {
		// Reset first because holders are reused between slots.
		viewHolder.image.setImageResource(R.drawable.bg_stroke_gray);
		// Example: page 2, position 1 gives index 9 and label 10.
		final int index = page * 4 + position;
		viewHolder.image.setText((index + 1) + "");
		
		// Slots past the list end hide the name and keep the empty frame.
		if(index >= presets.size()) {
			viewHolder.name.setVisibility(View.GONE);
			viewHolder.image.setImageResource(R.drawable.bg_stroke_gray);
		}else {
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(presets.get(index).name);
			String imgPath = presets.get(index).imgPath;
			loadImage(viewHolder.image, imgPath);
		}
		
		//监听图片长按事件
		viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// On an empty slot or with no listener, the long click is still consumed by
				// returning true.
				if(listener != null && index < presets.size()) {
					// The second argument is the absolute preset index, not a position within the
					// page.
					return listener.onItemLongClick(position, index);
				}
				return true;
			}
		});
		
		//监听图片点击事件
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks on empty slots are ignored.
				if(listener != null && index < presets.size()) {
					listener.onItemClick(position, index);
				}
			}
		});
	}

	@Override
	public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simple_img_item, viewGroup, false);
		return new ImageHolder(root);
	}
	
	public class ImageHolder extends RecyclerView.ViewHolder {
		public BadgeImageView image;
		public TextView name;
		
		public ImageHolder(View root) {
			super(root);
			image = root.findViewById(R.id.img_item);
			name = root.findViewById(R.id.name_item);
		}
	}
	
	//图片点击监听器的接口
	public static interface OnItemClickListener{
		
		public abstract void onItemClick(int position, int pageIndex);
		
		boolean onItemLongClick(int position, int pageIndex);
	}
	
	//设置图片点击监听器的方法
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param iv	显示图片的控件
	 * @param path	加载的路径
	 */
	public final void loadImage(final ImageView iv, String path) {
		String uri = ImageDownloader.Scheme.FILE.wrap(path);
		ImageLoader loader = ImageLoader.getInstance();
		
		// Decodes at about 320x240 instead of full size.
		ImageSize targetSize = new ImageSize(320, 240);

		// Loads asynchronously and sets the bitmap, or the fallback drawable, straight on iv.
		loader.loadImage(uri, targetSize, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				iv.setImageResource(R.drawable.monitor_bg);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Always four slots per page, whatever the list size.
		return 4;
	}
}
