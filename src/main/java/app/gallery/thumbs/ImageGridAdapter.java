/*
 * Shows photos and videos as a list of rows grouped by day, four thumbnails per row, and loads the
 * thumbnails on background threads into a fixed ring of reusable views. addItem and removeItem
 * keep items and day sections sorted newest first under the sections lock, and getCount and
 * getView turn the sections into rows, handing each row's inner grid a start index and a count.
 * Cell views come from getChildView, which records the requested position. Two ThumbLoader threads
 * call takePendingSlot, which rebuilds a window of positions around that request, queues loads
 * through assignSlot and hands one out. Decoded bitmaps return through the handler, which installs
 * each one only if its slot still holds the same item.
 */
package app.gallery.thumbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ScreenUtil;
import app.core.AppContext;
import com.elsys.app.elsys.pro.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the outer list, with one list row per four items of a day section; it also owns the
 * thumbnail slots and loader threads shared by all row grids.
 */
@SuppressLint("UseSparseArrays")
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Size of the slot ring, three screens of thumbnails; position p always uses slots[p %
     * slotCount].
     */
    public int slotCount = 0;
    public ImageSlot[] slots = null;
    // number of thumbnails that fit on one screen (rows * 4)
    public int visibleSlots = 0;

    /**
     * Results sent to the handler and not yet handled: loaders increment it, and the handler
     * decrements it on the main looper.
     */
    public int pendingLoads = 0;
    /**
     * Load window, with firstVisible inclusive and lastVisible exclusive, rebuilt by
     * takePendingSlot; assignSlot ignores positions outside it.
     */
    public int firstVisible = 0;
    public int lastVisible = 0;
    /**
     * Starting at -1, which differs from lastPosition, makes the first takePendingSlot call build
     * a window.
     */
    public int requestedPosition = -1;

    /**
     * Optional mapper that decodeImage uses for paths whose extension it does not recognise.
     */
    public static FileResolver fileResolver;

    /**
     * Position the current window was built for; resetSlots sets it to -1 to force a rebuild.
     */
    public int lastPosition = 0;
    public Context context;
    public ListView listView;
    /**
     * Cell edge in pixels; loaderThumbSize, one pixel smaller, is the size that thumbnails are
     * decoded to.
     */
    public int thumbSize = 180;
    public int loaderThumbSize = 180;

    public static String cacheDir;

    /**
     * Shared fallback bitmap that many slots can hold at once, so every recycling path in this
     * class skips it.
     */
    public Bitmap placeholder = null;

    public List<DateSection> sections = new ArrayList<ImageGridAdapter.DateSection>();

    /**
     * Items sorted by timestamp, newest first. Because the timestamp is led by the day key, each
     * section's items lie together in section order, which getView's startIndex arithmetic depends
     * on.
     */
    public List<ImageItem> items = new ArrayList<ImageItem>();

    public LayoutInflater inflater;

    /**
     * Loop condition for the loader threads; clearing it lets each thread leave after its current
     * pass.
     */
    public boolean loading = true;

    public ThumbLoader[] loaders = new ThumbLoader[2];

    public Handler handler;

    public List<RowHolder> rowHolders = new ArrayList<RowHolder>();

    public ViewProvider viewProvider;

    /**
     * Load requests waiting for a loader, keyed by item position; guarded by synchronizing on
     * this.
     */
    public Map<Integer, ImageSlot> pendingSlots = new HashMap<Integer, ImageGridAdapter.ImageSlot>();
    /**
     * Requests a loader has already taken and whose result is not yet handled, keyed by position;
     * assignSlot checks it to avoid queueing a second load for the same item.
     */
    @SuppressLint("UseSparseArrays")
	public Map<Integer, ImageSlot> recycledSlots = new HashMap<Integer, ImageGridAdapter.ImageSlot>();

    /**
     * Empties sections and items together under the sections lock; slot bitmaps and queued loads
     * are left as they are.
     */
    public void clear() {
        synchronized (sections) {
            sections.clear();
            items.clear();
        }
    }

    public List<ImageItem> getItems() {
        return items;
    }

    /**
     * Sets itself as the list's adapter, builds one provider view per slot, creates the result
     * handler and starts the loaders, so the provider must already work when this runs.
     */
    public ImageGridAdapter(Context context, View view, ViewProvider provider) {
        this.context = context;
        this.viewProvider = provider;
        inflater = LayoutInflater.from(context);
        listView = (ListView) view;
        listView.setAdapter(this);

        cacheDir = ScreenUtil.getCacheDir(context);
        // Four columns less 14 pixels of spacing: on a 1080-pixel width, (1080 - 14) / 4 = 266,
        // and loaders decode at 265.
        loaderThumbSize = thumbSize = (AppContext.getScreenWidth() - 10 - 4) / 4;
        loaderThumbSize = loaderThumbSize - 1;
        // Rows per screen, rounded to the nearest whole row: a height of 1920 gives (1920 + 133) /
        // 266 = 7, so visibleSlots is 28 and slotCount is 84.
        visibleSlots = (AppContext.getScreenHeight() + thumbSize / 2) / thumbSize * 4;

        slotCount = visibleSlots * 3;

        System.out.println("N_IMAGE_SIZE:" + slotCount);

        slots = new ImageSlot[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slots[i] = new ImageSlot();
            slots[i].view = provider.createView(context);
            slots[i].view.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
        }

        // A Handler built without a looper uses the constructing thread's looper, so all view
        // updates below run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    pendingLoads--;
                    ImageSlot slot = (ImageSlot) msg.obj;
                    // The request records the slot index and item it was made for; if that slot
                    // has since been given another item, the result is stale and its bitmap is
                    // freed.
                    ImageSlot current = slots[slot.slotIndex];
                    if (current.item != slot.item) {
                        releaseRecycled(slot);
                        return;
                    }

                    ImageView imageView = viewProvider.getImageView(current.view);
                    if (imageView != null) {
                        // The displayed bitmap is swapped only when it differs, and the old one is
                        // recycled unless it is the placeholder.
                        if (current.bitmap != slot.bitmap) {
                            imageView.setImageBitmap(slot.bitmap);
                            if (current.bitmap != null) {
                                if (!current.bitmap.equals(placeholder))
                                    current.bitmap.recycle();
                                current.bitmap = null;
                            }
                            current.bitmap = slot.bitmap;
                        }
                        // Clearing the request's reference keeps releaseRecycled from recycling
                        // the bitmap that is now on screen.
                        slot.bitmap = null;
                        System.gc();
                    }
                    releaseRecycled(slot);
                }
            }
        };

        startLoaders();
    }

    /**
     * Runs on loader threads. The window is rebuilt only when getChildView has asked for a new
     * position: with slotCount 84 and a request for 100, it spans 58 to 138, capped at
     * items.size(), and each position in it is queued through assignSlot.
     */
    public ImageSlot takePendingSlot() {
        synchronized (this) {
            if (requestedPosition != lastPosition) {
                lastPosition = requestedPosition;

                firstVisible = lastPosition - slotCount / 2;
                if (firstVisible < 0)
                    firstVisible = 0;

                lastVisible = firstVisible + slotCount - 4;
                if (lastVisible > items.size())
                    lastVisible = items.size();

                for (int i = firstVisible; i < lastVisible; i++) {
                    assignSlot(i);
                }
            }

            // the iterator is recreated after each removal from the map
            for (Iterator<Integer> iter = pendingSlots.keySet().iterator(); iter.hasNext(); iter = pendingSlots.keySet().iterator()) {
                Integer position = iter.next();
                // A request inside the window moves to recycledSlots and is returned, while
                // requests outside are dropped so scrolled-away items never decode. HashMap order
                // means loads are not handed out by position. Returns null when nothing is queued.
                if (position >= firstVisible && position < lastVisible) {
                    ImageSlot slot = pendingSlots.get(position);
                    pendingSlots.remove(position);
                    recycledSlots.put(position, slot);
                    return slot;
                } else {
                    pendingSlots.remove(position);
                }
            }
        }
        return null;
    }

    /**
     * Makes new threads on every call, one per loaders entry, and sets loading first so that their
     * loops run.
     */
    public void startLoaders() {
        loading = true;
        for (int i = 0; i < loaders.length; i++) {
            loaders[i] = new ThumbLoader(handler);
            loaders[i].startLoading();
        }
    }

    /**
     * Only the flag stops the threads; they are neither interrupted nor joined, so one in the
     * middle of a decode may still send a result.
     */
    public void stopLoaders() {
        loading = false;
        for (int i = 0; i < loaders.length; i++) {
            if (loaders[i] != null) {
                loaders[i] = null;
            }
        }
    }

    /**
     * Frees every slot's bitmap, then sets lastPosition to -1 so the next loader call rebuilds the
     * window and queues everything again.
     */
    public void resetSlots() {
        synchronized (this) {
            for (int i = 0; i < slots.length; i++) {
                recycleSlot(slots[i]);
            }
            notifyDataSetChanged();
            lastPosition = -1;
        }
    }

    /**
     * Counts rows and caches each section's row range and first item index. Example: sections of 5
     * and 3 items give 2 and 1 rows, firstRow 0 and 2, startIndex 0 and 5, and a return of 3.
     */
    @Override
    public int getCount() {
        synchronized (sections) {
            int offset = 0;
            int n = 0;
            for (int k = 0; k < sections.size(); k++) {
                DateSection section = sections.get(k);
                int cnt = (section.count + 4 - 1) / 4;
                section.firstRow = offset;
                offset += cnt;
                section.endRow = offset;
                section.startIndex = n;
                n += section.count;
            }
            return offset;
        }
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < items.size())
            return items.get(position).data;
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The position is the sum of the two arguments, and the passed view is ignored in favour of
     * the ring slot for that position. Recording requestedPosition makes the loaders shift their
     * window toward it.
     */
    public View getChildView(int row, int column, View view, ViewGroup parent) {
        int newPosition = row + column;
        System.out.println("TEST_AA:" + row + "/" + column + "/" + newPosition);

        ImageSlot slot = slots[newPosition % slotCount];
        view = slot.view;

        requestedPosition = newPosition;
        viewProvider.bindView(view, items.get(newPosition).data);

        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.out.println("TEST_CC:" + position);
        RowHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_images, null);
            holder = new RowHolder();
            rowHolders.add(holder);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // The cell range comes from the section's cached fields. For a section of 5 items starting
        // at item 0, row 1 gets startIdx 4 and count 5 % 4 = 1; every other row gets 4.
        DateSection section = sectionAt(position);

        holder.bind(position, (TextView) convertView.findViewById(R.id.tvTitle), convertView.findViewById(R.id.img_line), (GridView) convertView.findViewById(R.id.gvImages));

        if (section.firstRow != position) {
            holder.titleView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.titleView.setText(section.label);
        }

        // Only the last row of a section gets the 6dp bottom gap that separates it from the next
        // day.
        if (section.endRow - 1 == position) {
            convertView.setPadding(0, 0, 0, ScreenUtil.dpToPx(context, 6.0F));
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        int startIdx = section.startIndex + (position - section.firstRow) * 4;
        int count = 4;
        if (position == section.endRow - 1 && section.count % 4 > 0) {
            count = section.count % 4;
        }
        holder.gridAdapter.setRange(startIdx, count);

        return convertView;
    }

    /**
     * Frees the bitmap of the first slot whose path matches and queues that position again, so the
     * file is decoded anew if it is still in the window.
     */
    public void recycleByPath(String path) {
        synchronized (this) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].path != null && slots[i].path.equals(path)) {
                    recycleSlot(slots[i]);
                    assignSlot(slots[i].position);
                    break;
                }
            }
        }
    }

    /**
     * The index lookup runs before the sections lock is taken.
     */
    public void removeByPath(String path) {
        int idx = indexOfPath(path);
        if (idx != -1) {
            synchronized (sections) {
                removeItem(idx);
            }
        }
    }

    public int addItem(String path, int[] dt, Object data) {
        String sectionString = dt[2] + "/" + dt[1] + "/" + dt[0];
        // Seconds into the day, added to the day key times 86400 below, so a later day always
        // sorts after any time on an earlier day.
        int time = dt[3] * 3600 + dt[4] * 60 + dt[5];
        // sortable day key built from year, month and day
        int dayStamp = dt[0] * 12 * 40 + dt[1] * 40 + dt[2];

        synchronized (sections) {
            DateSection section = null;
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).dateKey == dayStamp) {
                    section = sections.get(i);
                    break;
                }
            }

            if (section == null) {
                section = new DateSection();
                section.label = sectionString;
                section.dateKey = dayStamp;

                // A new section goes before the first section whose key is not larger, which keeps
                // sections newest first; with no such section it goes last.
                int pos = sections.size();
                for (int k = 0; k < sections.size(); k++) {
                    if (sections.get(k).dateKey <= dayStamp) {
                        pos = k;
                        break;
                    }
                }
                sections.add(pos, section);
            }
            section.count++;

            ImageItem item = new ImageItem();
            item.dayKey = dayStamp;
            item.timestamp = time + dayStamp * 24L * 3600;
            item.path = path;
            item.data = data;
            item.section = section;

            // Same rule for items: the new item goes before existing ones with an equal or earlier
            // timestamp, and the returned index is where it landed.
            int pos = 0;
            for (; pos < items.size(); pos++) {
                if (items.get(pos).timestamp <= item.timestamp) {
                    break;
                }
            }
            items.add(pos, item);

            return pos;
        }
    }

    /**
     * Callers hold the sections lock. An out-of-range index is ignored. A section is removed when
     * it empties, so getCount never keeps a row range with no items.
     */
    public final void removeItem(int idx) {
        if (idx < 0 || idx >= items.size())
            return;
        ImageItem item = items.get(idx);

        items.remove(idx);
        item.section.count--;
        if (item.section.count == 0) {
            sections.remove(item.section);
        }
    }

    /**
     * Clears the view before recycling so it never draws a recycled bitmap; the placeholder is
     * left intact.
     */
    public void recycleSlot(ImageSlot slot) {
        ImageView imageView = viewProvider.getImageView(slot.view);

        if (slot.bitmap != null) {
            imageView.setImageBitmap(null);
            if (!slot.bitmap.equals(placeholder))
                slot.bitmap.recycle();
            slot.bitmap = null;
        }
    }

    /**
     * Maps a position to its ring slot and makes sure a load is queued for it. A slot that already
     * shows this position with a bitmap is left alone.
     */
    public void assignSlot(int position) {
        try {
            if (position < firstVisible || position >= lastVisible)
                return;

            int slotIndex = position % slotCount;
            ImageSlot slot = slots[slotIndex];

            if (slot.position == position && slot.bitmap != null)
                return;

            slot.position = position;
            slot.slotIndex = slotIndex;
            slot.item = items.get(slot.position);
            slot.path = items.get(slot.position).path;
            recycleSlot(slot);

            // A request already waiting for this position is retargeted to the slot's current item
            // instead of being queued twice.
            if (pendingSlots.containsKey(position)) {
                ImageSlot pendingSlot = pendingSlots.get(position);
                pendingSlot.slotIndex = slotIndex;
                pendingSlot.position = position;
                pendingSlot.item = slot.item;
                pendingSlot.path = slot.path;
                return;
            }

            // If a loader is already decoding the same item, its result will arrive through the
            // handler; a load for a different item is freed and replaced.
            if (recycledSlots.containsKey(position)) {
                ImageSlot recycled = recycledSlots.get(position);
                if (recycled.item == slot.item)
                    return;

                if (recycled.bitmap != null) {
                    if (!recycled.bitmap.equals(placeholder))
                        recycled.bitmap.recycle();
                    recycled.bitmap = null;
                }
                recycledSlots.remove(position);
            }

            // The request is a view-less ImageSlot that carries only the item, position and slot
            // index the handler checks later.
            ImageSlot pendingSlot = new ImageSlot();
            pendingSlot.bitmap = null;
            pendingSlot.item = slot.item;
            pendingSlot.position = position;
            pendingSlot.slotIndex = slotIndex;
            pendingSlots.put(position, pendingSlot);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A resource id of 0 leaves the placeholder unset, so failed decodes leave slot bitmaps null.
     */
    public void setPlaceholderRes(int placeholderId) {
        if (placeholderId != 0) {
            final InputStream inputStream = context.getResources().openRawResource(placeholderId);
            try {
                final BitmapDrawable drawable = new BitmapDrawable(inputStream);
                placeholder = drawable.getBitmap();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Linear search; returns the first matching index, or -1.
     */
    public final int indexOfPath(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path.equals(path))
                return i;
        }
        return -1;
    }

    /**
     * Walks the sections, adding up rows until it reaches the one holding the row, and refreshes
     * that section's cached fields. Returns null when the row is past the total.
     */
    public DateSection sectionAt(int position) {
        synchronized (sections) {
            int firstRow = 0;
            int startIdx = 0;
            for (int k = 0; k < sections.size(); k++) {
                DateSection section = sections.get(k);
                int endRow = firstRow + (section.count + 4 - 1) / 4;
                if (endRow > position) {

                    section.firstRow = firstRow;
                    section.endRow = endRow;
                    section.startIndex = startIdx;

                    return section;
                }
                firstRow = endRow;
                startIdx += section.count;
            }
            return null;
        }
    }

    /**
     * firstRow, endRow and startIndex are caches written by getCount and sectionAt; they become
     * stale whenever items are added or removed.
     */
    public class DateSection {
        public String label;
        public int dateKey;
        public int count;
        public int firstRow;
        public int endRow;
        public int startIndex;
    }

    /**
     * Each holder makes its RowGridAdapter once and attaches it again to whatever grid the reused
     * row view holds.
     */
    public class RowHolder {
        public TextView titleView;
        public View divider;
        public GridView gridView;
        public RowGridAdapter gridAdapter = null;

        public void bind(int position, TextView title, View line, GridView grid) {
            titleView = title;
            divider = line;
            gridView = grid;
            if (gridAdapter == null) {
                gridAdapter = new RowGridAdapter(gridView, ImageGridAdapter.this, context, 4, thumbSize);
            }

            grid.setAdapter(gridAdapter);
        }
    }

    /**
     * Serves both as a displayed ring slot, with a view, and as a view-less load request; item
     * holds an ImageItem.
     */
    public class ImageSlot {
        public View view = null;
        public Bitmap bitmap = null;
        public Object item = null;
        public String path = "";
        public int slotIndex = 0;
        public int position = 0;
    }

    public class ThumbLoader extends Thread {

        public Handler replyHandler;

        public ThumbLoader(Handler replyHandler) {
            this.replyHandler = replyHandler;
        }

        public void startLoading() {
            start();
        }

        @Override
        public void run() {
            Message msg;
            while (loading) {
                // With nothing queued, the thread polls again after 4 ms rather than blocking.
                ImageSlot slot = takePendingSlot();
                if (slot == null) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                String thumbPath = ((ImageItem) slot.item).path;
                // Only absolute paths to existing files are decoded; anything else, or a failed
                // decode, falls back to the placeholder.
                if (thumbPath.startsWith("/") && new File(thumbPath).isFile())
                    slot.bitmap = decodeThumb(cacheDir, thumbPath, loaderThumbSize, loaderThumbSize);
                if (slot.bitmap == null) {
                    slot.bitmap = placeholder;
                }

                pendingLoads++;
                msg = new Message();
                msg.what = 1;
                msg.obj = slot;
                replyHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Files ending in .mp4 get a frame-based video thumbnail; all others go through image
     * decoding.
     */
    public static Bitmap decodeThumb(String cacheDir, String thumbPath, int w, int h) {

        if (thumbPath.endsWith(".mp4")) {
            return loadVideoThumb(cacheDir, thumbPath, w, h, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            return loadThumbnail(cacheDir, thumbPath, w, h);
        }
    }

    /**
     * Returns null for a path with no extension dot, with no slash before that dot, or naming a
     * missing file.
     */
    public static Bitmap loadThumbnail(String cacheDir, String imgPath, int width, int height) {
        Bitmap bitmap = null;

        int pos = imgPath.lastIndexOf('.');
        if (pos == -1)
            return null;

        int pos2 = imgPath.lastIndexOf('/', pos);
        if (pos2 == -1)
            return null;

        File file = new File(imgPath);
        if (!file.exists())
            return null;

        String ext = imgPath.substring(pos, imgPath.length());
        String name = cacheDir + File.separator + "ximages_temp/" + imgPath.substring(pos2 + 1, pos) + "_" + width + "_" + height + "_" + file.lastModified() + ".png";

        bitmap = decodeImage(imgPath, width, height);

        return bitmap;
    }

    /**
     * Same path checks as loadThumbnail, except that the file's existence is not checked.
     */
    public static Bitmap loadVideoThumb(String cacheDir, String videoPath, int width, int height, int kindType) {
        Bitmap bitmap = null;

        int pos = videoPath.lastIndexOf('.');
        if (pos == -1)
            return null;

        int pos2 = videoPath.lastIndexOf('/', pos);
        if (pos2 == -1)
            return null;

        String ext = videoPath.substring(pos, videoPath.length());
        String name = cacheDir + File.separator + "ximages_temp/" + videoPath.substring(pos2 + 1, pos) + "_" + width + "_" + height + ".png";

        bitmap = createVideoThumb(videoPath, width, height, kindType);
        return bitmap;
    }

    /**
     * Paths with an unrecognised extension go to fileResolver, and the call recurses only if the
     * resolved path ends in .jpg or .jpeg; otherwise the result is null.
     */
    public static Bitmap decodeImage(String imageFile, int reqWidth, int reqHeight) {
        if (imageFile == null)
            return null;

        if (!(imageFile.endsWith(".mp4") || imageFile.endsWith(".jpg") || imageFile.endsWith(".jpeg") || imageFile.endsWith(".bmp") || imageFile.endsWith(".png"))) {
            if (fileResolver != null) {
                imageFile = fileResolver.resolve(imageFile);
                if (imageFile.endsWith(".jpg") || imageFile.endsWith(".jpeg"))
                    return decodeImage(imageFile, reqWidth, reqHeight);
            }
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // A bounds-only pass reads the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        options.inJustDecodeBounds = false;

        final int imgHeight = options.outHeight;
        final int imgWidth = options.outWidth;
        int thumbWidth, thumbHeight;

        thumbWidth = reqWidth > 0 ? reqWidth : imgWidth;
        thumbHeight = reqHeight > 0 ? reqHeight : imgHeight;

        // The smaller ratio is used so neither side ends up below the target: 4000x3000 into
        // 265x265 gives 15 and 11, so a sample size of 11, which BitmapFactory then rounds down to
        // a power of two.
        int w = imgWidth / thumbWidth;
        int h = imgHeight / thumbHeight;

        options.inSampleSize = w < h ? w : h;
        if (options.inSampleSize <= 0)
            options.inSampleSize = 1;

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile, options);
        if (bitmap != null) {
            // Centre-crops to exactly the requested size, and OPTIONS_RECYCLE_INPUT frees the
            // intermediate bitmap.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        return bitmap;
    }

    /**
     * Takes a frame from the video at the given kind, then centre-crops it to width by height.
     */
    public static Bitmap createVideoThumb(String videoPath, int width, int height, int kindType) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kindType);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Forgets an in-flight request once its result is handled, and frees its bitmap unless the
     * handler has taken it or it is the placeholder.
     */
    public void releaseRecycled(ImageSlot slot) {
        synchronized (this) {
            if (recycledSlots.containsKey(slot.position)) {
                if (slot.bitmap != null) {
                    if (!slot.bitmap.equals(placeholder))
                        slot.bitmap.recycle();
                    slot.bitmap = null;
                }
                recycledSlots.remove(slot.position);
            }
        }
    }

    /**
     * The returned array is indexed by slot index, in the same order as the slot ring.
     */
    public View[] getViews() {
        View[] views = new View[slots.length];
        for (int i = 0; i < slots.length; i++)
            views[i] = slots[i].view;
        return views;
    }

}
