/*
 * Shows received files as swipeable rows with a name, a size and a delete button. Views are
 * recycled through ReceiveFileViewHolder. Pressing delete reports the row position through
 * IntRangeListener and closes that row's swipe menu.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.RecelveFile;
import com.ui.controls.BtnColorBK;
import com.sydevia.widget.SwipeMenuLayout;

import app.base.BaseActivity;
import app.ui.listener.IntRangeListener;

import java.util.ArrayList;

public class ReceiveFileAdapter extends BaseAdapter {

	public ArrayList<RecelveFile> files = null;
	public Context  context = null;
	public IntRangeListener listener;

	public ReceiveFileAdapter(Context context, ArrayList<RecelveFile> list) {
        this.context=context;
        this.files=list;

	}

	public void setListener(IntRangeListener listener) {
		this.listener = listener;
	}

	public class ReceiveFileViewHolder {
		public ViewGroup itemLayout;

		public TextView tvName;
		public TextView tvSize;

		public BtnColorBK deletebtn;

		public SwipeMenuLayout slFile;

	}

	@Override
	public int getCount() {
		if (files == null) {
			return 0;
		}
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ReceiveFileViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_receive_file, parent, false);
			holder = new ReceiveFileViewHolder();
			holder.itemLayout = (ViewGroup)convertView.findViewById(R.id.layoutRoot);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_item_receive_file);
			holder.tvSize = (TextView)convertView.findViewById(R.id.tv_size_item_receive_file);
			holder.deletebtn = (BtnColorBK)convertView.findViewById(R.id.btn_delete);
			holder.slFile = (SwipeMenuLayout)convertView.findViewById(R.id.sl_receive_file);
			// translateViews runs only once per row, when the row is created, not each time it is
			// reused.
			BaseActivity.translateViews(holder.itemLayout);
			convertView.setTag(holder);
		}else{
			holder = (ReceiveFileViewHolder)convertView.getTag();
		}

		// Joining with an empty string turns the size into text, and a null name shows as the word
		// null.
		holder.tvName.setText(files.get(position).getFileName() + "");
		holder.tvSize.setText(files.get(position).getFileSize() + "");
		// A new listener is set on every bind so that it captures this row's position and holder.
		holder.deletebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// The first argument is always 0 and the second is the row position; the swipe
					// menu closes only when a listener is set.
					listener.onRange(0, position);
					holder.slFile.smoothClose();
				}
			}
		});
		return convertView;
	}
}
