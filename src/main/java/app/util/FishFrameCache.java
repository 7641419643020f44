package app.util;

import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.lib.sdk.struct.SDK_FishEyeFrame;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The fish-eye frame of each device, kept in memory and in one file per device, so a device's
 * picture can be corrected before its stream reports the frame again.
 */
public class FishFrameCache {
    private static FishFrameCache instance;
    private final Map<String, SDK_FishEyeFrame> frames = new HashMap<>();
    private String dir;

    public static synchronized FishFrameCache getInstance() {
        if (instance == null) {
            instance = new FishFrameCache();
        }
        return instance;
    }

    /**
     * dir is the folder of the stored frames.
     */
    public synchronized void init(String dir, DisplayMetrics screen) {
        this.dir = dir;
        frames.clear();
    }

    public synchronized SDK_FishEyeFrame get(String devId) {
        if (devId == null) {
            return null;
        }
        SDK_FishEyeFrame frame = frames.get(devId);
        if (frame == null && dir != null) {
            frame = load(new File(dir, devId));
            if (frame != null) {
                frames.put(devId, frame);
            }
        }
        return frame;
    }

    public synchronized void put(String devId, SDK_FishEyeFrame frame) {
        if (devId == null || frame == null) {
            return;
        }
        frames.put(devId, frame);
        if (dir != null) {
            try {
                FileUtils.writeString(new File(dir, devId).getPath(), frame.getClass().getName() + "\n" + JSON.toJSONString(frame));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void remove(String devId) {
        frames.remove(devId);
        if (dir != null && devId != null) {
            FileUtils.deleteFile(new File(dir, devId));
        }
    }

    /**
     * The stored text is the frame's class name, a line break and the frame as JSON.
     */
    private static SDK_FishEyeFrame load(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            String text = new String(FileUtils.readBytes(file.getPath()), "UTF-8");
            int nl = text.indexOf('\n');
            Class<?> cls = Class.forName(text.substring(0, nl));
            return (SDK_FishEyeFrame) JSON.parseObject(text.substring(nl + 1), cls);
        } catch (Exception e) {
            return null;
        }
    }
}
