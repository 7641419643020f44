/*
 * Abstract list adapter base that keeps decoded bitmaps in a memory-bounded LRU cache and turns
 * image files into fixed-size thumbnails. Subclasses decode with decodeThumbnail, store with
 * cacheBitmap and read with getCachedBitmap; those two and clearCache lock on the cache object, so
 * a decoding thread and the UI thread can share it.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;

import androidx.collection.LruCache;

public abstract class CachedImageAdapter extends BaseAdapter {
    public LruCache<Object, Bitmap> cache;

    public CachedImageAdapter() {
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 3;
        // The budget is a third of the heap limit in KiB. sizeOf() reports each bitmap's size in the
        // same unit.
        cache = new LruCache<Object, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(Object key, Bitmap bitmap) {

                // Row bytes times rows is the pixel buffer size, e.g. a 160x90 ARGB_8888 thumbnail
                // gives 640 * 90 / 1024 = 56 KiB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public void cacheBitmap(Object key, Bitmap bitmap) {
        synchronized (cache) {
            // An existing entry is kept, never replaced, and null bitmaps are not stored.
            if (getCachedBitmap(key) == null) {

                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
            }
        }
    }

    public Bitmap getCachedBitmap(Object key) {
        synchronized (cache) {
            return cache.get(key) == null ? null
                    : cache.get(key);
        }
    }

    public void clearCache() {
        synchronized (cache) {
            if (cache.size() > 0) {
                cache.evictAll();
            }
        }
    }

    /**
     * 解码图片文件并缩放为 160x90 的缩略图
     */
    public Bitmap decodeThumbnail(String path) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;

        Bitmap bmpRaw = BitmapFactory.decodeFile(path, newOpts);

        if (bmpRaw == null)
            return null;

        int width = 160;
        int height = 90;

        Bitmap bmpScale = Bitmap.createScaledBitmap(bmpRaw, width, height, true);

        // createScaledBitmap returns the source itself when it is already 160x90; recycling it
        // then would hand back a recycled bitmap.
        if (!bmpRaw.equals(bmpScale)) {
            bmpRaw.recycle();
        }
        return bmpScale;
    }
}
