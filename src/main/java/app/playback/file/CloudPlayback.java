/*
 * Plays back cloud-stored recordings for one device channel and turns the cloud file list for a
 * day into a two-minute-slot recording bitmap. searchByTime sends a whole-day query. Search
 * replies handled in PlaybackBase call parseResponse with the reply string as the JSON key, then
 * decode the returned bitmap. playFrom opens a cloud stream from a chosen second to the end of the
 * searched day, or seeks if a stream is already open.
 */
package app.playback.file;

import android.content.Context;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.cloudmedia.CloudMediaFileInfoBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.ui.media.PlayVideoWnd;

import app.ui.listener.MsgContentListener;

import java.util.Calendar;

public class CloudPlayback extends PlaybackBase<PlaybackState<BitmapEncoder>> {
    public CloudMediaFilesBean mediaFiles;
    /**
     * Day bounds in SDK time form, set by searchByTime from year, month and day at 00:00:00 and
     * 23:59:59.
     */
    public int beginTime;
    public int endTime;

    public CloudPlayback(Context ctx, int wndIndex, ViewGroup container, CloudMediaFilesBean mediaFiles, String devId) {
        super(ctx, wndIndex, container, new PlaybackState<>(new BitmapEncoder(), devId));
        this.mediaFiles = mediaFiles;
        setWndMode(2, 0);
    }

    public int searchByTime(int[] time) {
        int[] startTimeBuf = {time[0], time[1], time[2], 0, 0, 0};
        int[] endTimeBuf = {time[0], time[1], time[2], 23, 59, 59};
        beginTime = FunSDK.ToTimeType(startTimeBuf);
        endTime = FunSDK.ToTimeType(endTimeBuf);
        return CloudDirectory.SearchMediaByTime(device.userHandle, device.devId, device.channel, "", beginTime, endTime, 0);
    }

    public int playFrom(int index, int playTime) {
        if (device.playHandle != 0) {
            // An open stream is only repositioned; the search day and stream type are not
            // reapplied.
            FunSDK.MediaSeekToTime(device.playHandle, 0, playTime, 0);
            return 0;
        }
        Calendar searchTime = mediaFiles.searchCalendar;
        // Calendar months count from zero, hence the +1. The stream ends at 23:59:59 of the day
        // the file list was searched for.
        int[] endTimeBuf = {searchTime.get(Calendar.YEAR), searchTime.get(Calendar.MONTH) + 1, searchTime.get(Calendar.DATE), 23, 59, 59};
        int fileEndTime = FunSDK.ToTimeType(endTimeBuf);
        String stream = device.streamType == 0 ? "Main" : "Sub";
        device.playHandle = FunSDK.MediaCloudRecordPlay(device.userHandle, device.devId, device.channel, stream, playTime, fileEndTime, wndCtrl.getWndSurface(0), 0);
        FunSDK.MediaSetSound(device.playHandle, device.soundOn ? 100 : 0, 0);
        return 0;
    }

    public CloudMediaFilesBean getMediaFiles() {
        return mediaFiles;
    }

    @Override
    public byte[] parseResponse(int result, byte[] src, String key, int encoding) {
        // Without parsed files there is no bitmap, and PlaybackBase then reports a null result.
        if (mediaFiles == null || !mediaFiles.parseJson(key) || mediaFiles.fileNum <= 0) {
            return null;
        }
        // 720 two-minute slots per day; low nibble marks the first minute, high nibble the second
        byte[] bitmap = new byte[720];
        for (CloudMediaFileInfoBean info : mediaFiles.fileList) {
            long duration = info.getFileTimeLong();
            long startSec = info.getStartTimes();
            long tempSec = startSec;
            long endSec = startSec + duration;
            while (tempSec < endSec) {
                // The slot index is whole two-minute steps counted from zero, so it stays within
                // 0..719 only for times below 86400 s.
                int slot = (int) (tempSec / 120);
                long nextSec = tempSec + 120;
                // A step followed by another full step marks both minutes, unless it is a first
                // step that starts in the second minute. The final step marks one nibble, chosen
                // by the start's offset within its slot. E.g. start 3630, duration 300: slot 30
                // gets 17, slot 31 gets 17 and slot 32 gets 1.
                if (nextSec < endSec) {
                    if (tempSec != startSec) {
                        bitmap[slot] = (byte) (bitmap[slot] | 17);
                    } else if (tempSec % 120 < 60) {
                        bitmap[slot] = (byte) (bitmap[slot] | 17);
                    } else {
                        bitmap[slot] = (byte) (bitmap[slot] | 16);
                    }
                } else if (tempSec % 120 < 60) {
                    bitmap[slot] = (byte) (bitmap[slot] | 1);
                } else {
                    bitmap[slot] = (byte) (bitmap[slot] | 16);
                }
                System.out.println("times:" + info.toString() + "index:" + slot + " " + bitmap[slot]);
                tempSec = nextSec;
            }
        }
        return bitmap;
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
