package com.xm.device.idr.entity;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;

/**
 * A preview started ahead of the live screen, so the first picture shows at once.
 */
public class PreloadReview {
    private int previewHandle;

    /**
     * The fish-eye frame from its stored JSON text, null if it does not parse.
     */
    public static SDK_FishEyeFrame getFishFrame(String frame) {
        try {
            return JSON.parseObject(frame, SDK_FishEyeFrame.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getPreviewHandle() {
        return previewHandle;
    }

    public void stop() {
        if (previewHandle != 0) {
            FunSDK.MediaStop(previewHandle);
        }
    }

    public void onDestroy() {
        stop();
        previewHandle = 0;
    }
}
