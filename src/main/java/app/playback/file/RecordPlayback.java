/*
 * Plays back recordings stored on the device itself, found by a whole-day time search. The shared
 * findInfo carries channel, date and stream settings. searchFiles and searchFilesByType write the
 * day into it, and seekToTime reuses that day when it opens a stream from a second of the day.
 * parseResponse unpacks search replies into the record bitmap that PlaybackBase decodes.
 */
package app.playback.file;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.ui.media.PlayVideoWnd;

import app.device.AppDataManager;
import app.ui.listener.MsgContentListener;
import app.util.ByteUtils;

public class RecordPlayback extends PlaybackBase<PlaybackState<BitmapEncoder>> {
    public H264_DVR_FINDINFO findInfo;
    /**
     * Stream type copied into findInfo when seekToTime opens a new stream.
     */
    public int streamType = 0;

    public RecordPlayback(Context context, int wndIndex, ViewGroup container, H264_DVR_FINDINFO findInfo, String devSn) {
        super(context, wndIndex, container, new PlaybackState<>(new BitmapEncoder(), devSn));
        this.findInfo = findInfo;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return super.OnFunSDKResult(msg, msgContent);
    }

    public int searchFiles(int[] time) {
        System.out.println("Record:SearchFile:chn=" + findInfo.st_0_nChannelN0 + " Time:" + time[0] + "-" + time[1] + "-" + time[2]);
        // Start and end dates are set together, and the date stays in findInfo for later
        // seekToTime calls.
        findInfo.st_3_endTime.st_0_dwYear = findInfo.st_2_startTime.st_0_dwYear = time[0];
        findInfo.st_3_endTime.st_1_dwMonth = findInfo.st_2_startTime.st_1_dwMonth = time[1];
        findInfo.st_3_endTime.st_2_dwDay = findInfo.st_2_startTime.st_2_dwDay = time[2];
        SDK_SearchByTime searchByTime = new SDK_SearchByTime();
        searchByTime.st_6_nHighStreamType = 0;
        searchByTime.st_7_nLowStreamType = findInfo.st_6_StreamType;
        // Channels 0-31 go in the low mask and higher ones in the high mask; e.g. channel 35 sets
        // the high mask to 1<<3 = 8.
        if (findInfo.st_0_nChannelN0 < 32) {
            searchByTime.st_1_nLowChannel = 1 << findInfo.st_0_nChannelN0;
        } else {
            searchByTime.st_0_nHighChannel = 1 << (findInfo.st_0_nChannelN0 - 32);
        }
        searchByTime.st_2_nFileType = 0;
        searchByTime.st_3_stBeginTime.st_0_year = time[0];
        searchByTime.st_3_stBeginTime.st_1_month = time[1];
        searchByTime.st_3_stBeginTime.st_2_day = time[2];
        // The query covers the full day, from 00:00:00 to 23:59:59.
        searchByTime.st_3_stBeginTime.st_4_hour = 0;
        searchByTime.st_3_stBeginTime.st_5_minute = 0;
        searchByTime.st_3_stBeginTime.st_6_second = 0;
        searchByTime.st_4_stEndTime.st_0_year = time[0];
        searchByTime.st_4_stEndTime.st_1_month = time[1];
        searchByTime.st_4_stEndTime.st_2_day = time[2];
        searchByTime.st_4_stEndTime.st_4_hour = 23;
        searchByTime.st_4_stEndTime.st_5_minute = 59;
        searchByTime.st_4_stEndTime.st_6_second = 59;
        // Sent under userHandle, so the reply goes to PlaybackBase's handler.
        FunSDK.DevFindFileByTime(device.userHandle, device.devId, ByteUtils.objToBytes(searchByTime), 10000, 0);
        return 0;
    }

    public int seekToTime(int startTime, int seekTime) {
        System.out.println("Record:SeekToTime[%d]" + startTime);
        // When a stream is open, only seekTime is used and startTime is ignored.
        if (device.playHandle != 0) {
            FunSDK.MediaSeekToTime(device.playHandle, 0, seekTime, 0);
        } else {
            // info aliases findInfo, so the stream type set here also becomes the low stream type
            // of later searches.
            H264_DVR_FINDINFO info = findInfo;
            // Seconds of the day are split into h:m:s; e.g. 3725 gives 1:02:05.
            info.st_2_startTime.st_3_dwHour = startTime / 3600;
            int _second = startTime % 3600;
            info.st_2_startTime.st_4_dwMinute = _second / 60;
            info.st_2_startTime.st_5_dwSecond = _second % 60;
            info.st_3_endTime.st_3_dwHour = 23;
            info.st_3_endTime.st_4_dwMinute = 59;
            info.st_3_endTime.st_5_dwSecond = 59;
            info.st_6_StreamType = streamType;

            // The new handle is stored, so later seeks reposition the stream instead of reopening
            // it.
            device.playHandle = FunSDK.MediaNetRecordPlayByTime(
                    device.userHandle, device.devId, ByteUtils.objToBytes(info), wndCtrl.getWndSurface(0), 0);
            FunSDK.MediaSetSound(device.playHandle, device.soundOn ? 100 : 0, 0);
            markStopped(0);
        }
        return 0;
    }

    public int searchFilesByType(int[] time, int... recordType) {
        System.out.println("Record:SearchFile:chn=" + findInfo.st_0_nChannelN0 + " Time:" + time[0] + "-" + time[1] + "-" + time[2] + "recordType  :" + recordType);
        findInfo.st_3_endTime.st_0_dwYear = findInfo.st_2_startTime.st_0_dwYear = time[0];
        findInfo.st_3_endTime.st_1_dwMonth = findInfo.st_2_startTime.st_1_dwMonth = time[1];
        findInfo.st_3_endTime.st_2_dwDay = findInfo.st_2_startTime.st_2_dwDay = time[2];
        SDK_SearchByTime searchByTime = new SDK_SearchByTime();
        // The high stream type is fixed at 0; only the low type follows findInfo.
        searchByTime.st_6_nHighStreamType = 0;
        searchByTime.st_7_nLowStreamType = findInfo.st_6_StreamType;
        if (findInfo.st_0_nChannelN0 < 32) {
            searchByTime.st_1_nLowChannel = 1 << findInfo.st_0_nChannelN0;
        } else {
            searchByTime.st_0_nHighChannel = 1 << (findInfo.st_0_nChannelN0 - 32);
        }
        // Each listed type number sets that bit; e.g. types 0 and 2 give 5, and no types give 0.
        int _type = 0;
        for (int index : recordType) {
            _type |= (1 << index);
        }
        // The mask is also written into findInfo, so a later seekToTime that opens a stream
        // serializes it too.
        findInfo.SetFileTypes(1, _type);
        searchByTime.SetFileTypes(1, _type);

        searchByTime.st_3_stBeginTime.st_0_year = time[0];
        searchByTime.st_3_stBeginTime.st_1_month = time[1];
        searchByTime.st_3_stBeginTime.st_2_day = time[2];
        searchByTime.st_3_stBeginTime.st_4_hour = 0;
        searchByTime.st_3_stBeginTime.st_5_minute = 0;
        searchByTime.st_3_stBeginTime.st_6_second = 0;
        searchByTime.st_4_stEndTime.st_0_year = time[0];
        searchByTime.st_4_stEndTime.st_1_month = time[1];
        searchByTime.st_4_stEndTime.st_2_day = time[2];
        searchByTime.st_4_stEndTime.st_4_hour = 23;
        searchByTime.st_4_stEndTime.st_5_minute = 59;
        searchByTime.st_4_stEndTime.st_6_second = 59;
        FunSDK.DevFindFileByTime(device.userHandle, device.devId, ByteUtils.objToBytes(searchByTime), 10000, 0);
        return 0;
    }


    @Override
    public byte[] parseResponse(int className, byte[] json, String _jsonObj, int index) {
        // A reply without a data buffer yields null, which PlaybackBase reports as an empty
        // result.
        if (json == null) {
            return null;
        }
        SDK_SearchByTimeResult searchByTimeResult = new SDK_SearchByTimeResult();
        ByteUtils.bytesToObj(searchByTimeResult, json);
        // Only the first ByTimeInfo entry's bitmap is returned; each of its bytes packs two slot
        // flags that PlaybackBase decodes.
        return searchByTimeResult.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
    }

    @Override
    public void onPlayerError(PlayVideoWnd wnd, int errorNo) {

    }

    @Override
    public void onItemSelected2(int position) {

    }

    public void setFrameListener(MsgContentListener msgContentListener) {
        this.frameListener = msgContentListener;
    }
}
