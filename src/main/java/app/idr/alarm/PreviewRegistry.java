/*
 * Holds one PreloadReview per device serial in a map. Callers can stop a preview, read its handle,
 * destroy one entry or destroy all entries. An empty or unknown serial is a no-op, and reading a
 * handle for one gives 0.
 */
package app.idr.alarm;

import android.text.TextUtils;

import com.xm.device.idr.entity.PreloadReview;

import java.util.HashMap;
import java.util.Map;

public class PreviewRegistry {
    /**
     * No method here adds entries, so callers fill this public map themselves.
     */
    public HashMap<String, PreloadReview> previews = new HashMap<>();

    /**
     * 释放
     */
    public void release(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        if (!previews.containsKey(sn)) {
            return;
        }
        // Removes the entry and then calls onDestroy only, without stop, unlike releaseAll.
        PreloadReview reviewClass = previews.remove(sn);
        reviewClass.onDestroy();
    }

    /**
     * 获得监控句柄
     */
    public int getPreviewHandle2(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return 0;
        }
        if (!previews.containsKey(sn)) {
            return 0;
        }
        PreloadReview reviewClass = previews.get(sn);
        return reviewClass.getPreviewHandle();
    }

    /**
     * 停止预览
     */
    public void stopPreview(String sn) {

        if (TextUtils.isEmpty(sn)) {
            return;
        }
        if (!previews.containsKey(sn)) {
            return;
        }
        PreloadReview reviewClass = previews.get(sn);
        // The entry stays in the map, so its handle can still be read and it can still be released
        // later.
        reviewClass.stop();
    }

    public void releaseAll() {
        if (previews == null || previews.isEmpty()) {
            return;
        }

        for (Map.Entry<String, PreloadReview> entry : previews.entrySet()) {
            entry.getValue().stop();
            entry.getValue().onDestroy();
        }
        // Cleared after the loop, because removing inside the entrySet loop would throw
        // ConcurrentModificationException.
        previews.clear();
    }
}
