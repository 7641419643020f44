/*
 * Holds a device's encoding capability and current encode settings in public fields, and derives
 * resolution limits and encode-power checks from them. A resolution index from 0 to 20 selects an
 * entry in both tables, and bit i of a resolution mask stands for index i. The capability methods
 * read only channel 0's entries and hand them, with the main-stream settings, to DevSDK for rate
 * and sub-stream checks. The public fields must be filled before those methods are called; only
 * getMaxResolution tolerates a null capability, returning 0.
 */
package app.core.support;

import android.util.Log;

import app.device.AppDataManager;
import com.lib.DevSDK;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.sydevia.entity.ResolutionInfo;

import app.util.ByteUtils;

import java.util.List;

public class EncodeCapacity {
    /**
     * Kept in step with resolutionPixels: the name at index i belongs to the pixel count at the
     * same index and to mask bit 1 << i.
     */
    public final static String[] resolutionNames = {"D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA",
            "ND1", "960H", "720P", "960P", "UXGA", "1080P", "WUXGA", "2_5M",
            "3M", "5M", "1080N", "4M"
    };//0-20对应分辨率信息
    /**
     * Pixels per frame for each resolution index; multiplied by a frame rate this gives the encode
     * load that filterBitrateMask and remainingBudget compare against a power budget.
     */
    public final static int[] resolutionPixels = {405504, // D1
            202752, // HD1
            352 * 576, // BCIF
            352 * 288, // CIF
            176 * 144, // QCIF
            640 * 480, // VGA
            320 * 240, // QVGA
            480 * 480, // SVCD
            160 * 128, // QQVGA
            46080, // ND1
            534528, // 960H
            1280 * 720,// 720P
            1280 * 960, // 960P
            1600 * 1200, // UXGA
            1920 * 1080, // 1080P
            1920 * 1200, // WUXGA
            2635776, // 2_5M
            2048 * 1536, // 3M
            5038848, // 5M
            1920 * 540,// 1080N
            4085760, // 4M
    };
    /**
     * Holds the top resolution index, 20, which the loops and getPixelCount below write as a
     * literal.
     */
    public static int limit = 20;

    /**
     * Takes the first channel's image-size value; when that parses to 0, it falls back to the
     * ResolutionMask of the first EncodeInfo entry.
     */
    public int getMaxResolution() {
        if (capability == null) {
            return 0;
        }
        int isize = ByteUtils.parseValue(capability.ImageSizePerChannel[0]);
        if (isize == 0) {
            int size = ByteUtils.parseValue(capability.EncodeInfo.get(0).ResolutionMask);
            return (int) size;
        }
        return isize;
    }

    /**
     * Reads channel 0's entry in the column for the main resolution index, so mainRes must be a
     * valid column or the array access throws; a parsed 0 falls back to the first CombEncodeInfo
     * ResolutionMask.
     */
    public int getSupportedResolution(int mainRes) {
        int eisize = ByteUtils.parseValue(capability.ExImageSizePerChannelEx[0][mainRes]);// 用能力集
        if (eisize == 0) {
            int emask = ByteUtils.parseValue(capability.CombEncodeInfo.get(0).ResolutionMask);
            eisize = (int) emask;
        }
        return (int) eisize;
    }

    /**
     * Uses the same channel-0 entry that getSupportedResolution reads first, but without its
     * fallback when that entry is 0.
     */
    public int getMainMaxRate(int mainRes) {
        int maxEncPower = ByteUtils.parseValue(capability.MaxEncodePowerPerChannel[0]);
        int supportResMask = ByteUtils.parseValue(capability.ExImageSizePerChannelEx[0][mainRes]);
        Log.d("EncodeCapacity", "maxEncPower = " + maxEncPower + "///supportResMask" + supportResMask + "///mainRes" + mainRes);
        return DevSDK.GetMainMaxRate(maxEncPower, supportResMask, mainRes, 0);
    }

    /**
     * Keeps only those set bits of mask whose resolution at fps fits within maxPower, and ignores
     * bits above 20; e.g. mask (1<<11)|(1<<14) with fps 25 and maxPower 30000000 keeps 720P
     * (921600*25 = 23040000) and drops 1080P (2073600*25 = 51840000), returning 2048.
     */
    public int filterBitrateMask(int maxPower, int fps, int mask) {
        int targetMask = 0x00;
        for (int resId = 0; resId <= 20; ++resId) {
            int check = 1 << resId;
            if (0 != (mask & check)) {
                int res = getPixelCount(resId);
                if (res * fps <= maxPower) {
                    targetMask |= check;
                }
            }
        }
        return targetMask;
    }

    /**
     * Power left after the main stream takes its share, negative when the main stream alone
     * exceeds maxPower; e.g. 30000000 - 1280*720*25 = 6960000.
     */
    public int remainingBudget(int maxPower, int mainRes, int mainFps) {
        return maxPower - (getPixelCount(mainRes)
                * mainFps);
    }

    /**
     * An out-of-range index falls back to the D1 entry at index 0 instead of throwing.
     */
    public int getPixelCount(int mainRes) {
        return (mainRes >= 0 && mainRes <= 20) ?
                resolutionPixels[mainRes] : resolutionPixels[0];
    }

    /**
     * Filled by callers; the capability and encode methods of this class read capability and
     * encodeBean.
     */
    public NetCommon netCommon;
    public SystemInfoBean systemInfo;
    public EncodeCapabilityBean capability;
    public SimplifyEncodeBean encodeBean;
    public RecordParamBean recordParam;
    public HandleConfigData<Object> config;
    public List<RecordParamBean> recordParams;
    public List<SimplifyEncodeBean> encodeList;

    /**
     * The result depends only on encodeBean's main-stream compression name: 7 for H.264, 8 for
     * H.265, -1 for any other name.
     */
    public int getCompressionCode(String tag) {
        if (encodeBean.MainFormat.Video.Compression.equals("H.264")) {
            return 7;
        } else if (encodeBean.MainFormat.Video.Compression.equals("H.265")) {
            return 8;
        } else {
            return -1;
        }
    }
    /**
     * Combines the main stream's compression code, GOP and FPS with the given frame size and
     * AppDataManager's server port.
     */
    public int getDefaultBitRate(int mainWidth, int mainHeight) {
        return DevSDK.GetDefaultBitRate(
                getCompressionCode(encodeBean.MainFormat.Video.Compression),
                mainWidth,
                mainHeight,
                encodeBean.MainFormat.Video.GOP,
                encodeBean.MainFormat.Video.FPS, 0, AppDataManager.getInstance().serverPort);
    }
    /**
     * Fills six slots with max power, the channel-0 mask for mainRes, mainRes, main FPS, the
     * sub-stream resolution index and sub FPS, then reports whether CheckSubResRate returns a
     * positive value; a null or shorter buffer gives false without calling the SDK.
     */
    public boolean checkSubResolution(int[] mBuffer, int mainRes) {
        if (mBuffer != null && mBuffer.length >= 6) {
            mBuffer[0] = ByteUtils.parseValue(capability.MaxEncodePowerPerChannel[0]);
            mBuffer[1] = ByteUtils.parseValue(capability.ExImageSizePerChannelEx[0][mainRes]);
            mBuffer[2] = mainRes;
            mBuffer[3] = encodeBean.MainFormat.Video.FPS;

            mBuffer[4] = ResolutionInfo.GetIndex(encodeBean.ExtraFormat.Video.Resolution);
            mBuffer[5] = encodeBean.ExtraFormat.Video.FPS;
            return DevSDK.CheckSubResRate(mBuffer) > 0;
        }
        return false;
    }
}
