/*
 * Handles checkbox selection and deletion in an image grid. The helper keeps a change flag. The
 * checked state lives in each item's ItemData, while the ButtonCheck in each view only mirrors it.
 * deleteSelected removes checked items from the adapter and from disk, and sets changed.
 */
package app.devicelist;

import android.view.View;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.ButtonCheck;
import com.sydevia.entity.ItemData;

import app.gallery.thumbs.ImageItem;
import app.gallery.thumbs.ImageGridAdapter;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FileSelectHelper {

	/**
	 * Set by any deletion and cleared only through setChanged, so it can stay true across calls.
	 */
	public boolean changed = false;

	/**
	 * Changing visibility also unchecks every box in the views; the items' mChecked flags are left
	 * as they are.
	 */
	public void setCheckVisible(ImageGridAdapter mAdapter, boolean bVisible) {
		View[] views = mAdapter.getViews();
		for (int i = 0; i < views.length; i++) {
			ButtonCheck bc = (ButtonCheck) views[i]
					.findViewById(R.id.bcSelected);
			bc.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
			bc.setBtnValue(0);
		}
	}

	/**
	 * Returns the change flag, which may already be true from an earlier call even when nothing is
	 * deleted now.
	 */
	public boolean deleteSelected(ImageGridAdapter mAdapter) {
		List<ImageItem> items = mAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			ImageItem g = items.get(i);
			ItemData d = (ItemData) g.data;
			if (d.mChecked) {
				int[] date = new int[6];
				getFileDate(d.mPath, date);
				mAdapter.removeByPath(d.mPath);
				deleteFile(d.mPath);
				changed = true;
				// Steps back so the loop reads the same index again, relying on getItems()
				// reflecting removeByPath.
				i--;
			}
		}
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * A null path gives false; a path with no file gives true, since there is nothing to delete.
	 */
	public boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		boolean success = true;
		File file = new File(path);
		if (file.exists()) {
			success = file.delete();
		}

		return success;
	}

	/**
	 * Hides and unchecks every box, then clears mChecked on every item.
	 */
	public void clearSelection(ImageGridAdapter mAdapter) {
		View[] views = mAdapter.getViews();

		for (int i = 0; i < views.length; i++) {
			ButtonCheck bc = (ButtonCheck) views[i]
					.findViewById(R.id.bcSelected);
			bc.setVisibility(View.INVISIBLE);
			bc.setBtnValue(0);
		}

		List<ImageItem> items = mAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			ImageItem g = items.get(i);
			((ItemData) g.data).mChecked = false;
		}

	}

	/**
	 * Checks or unchecks every box and sets mChecked on every item to match; box visibility is
	 * left unchanged.
	 */
	public void selectAll(ImageGridAdapter mAdapter, boolean bSet) {
		View[] views = mAdapter.getViews();

		for (int i = 0; i < views.length; i++) {
			ButtonCheck bc = (ButtonCheck) views[i]
					.findViewById(R.id.bcSelected);
			if (bSet) {
				bc.setBtnValue(1);
			} else {
				bc.setBtnValue(0);
			}

		}

		List<ImageItem> items = mAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			ImageItem g = items.get(i);
			((ItemData) g.data).mChecked = bSet;
		}

	}

	/**
	 * Fills date with year, month (1 to 12), day, hour, minute and second from the file's
	 * modification time, and returns day/month/year with no zero padding. A missing file has
	 * lastModified 0.
	 */
	public String getFileDate(String sLocalFile, int[] date) {
		File file = new File(sLocalFile);
		long dwTime = file.lastModified();
		Date time = new Date(dwTime);

		date[0] = time.getYear() + 1900;
		date[1] = time.getMonth() + 1;
		date[2] = time.getDate();
		date[3] = time.getHours();
		date[4] = time.getMinutes();
		date[5] = time.getSeconds();

		return date[2] + "/" + date[1] + "/" + date[0];
	}
}
