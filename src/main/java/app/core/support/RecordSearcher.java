/*
 * Searches a device's recorded files for one day, keeps the result list, maps a time to a list
 * position and queues downloads. Each search call shows the loading dialog and starts the
 * RecordFileSearcher. Its callback replaces fileList, appends a null footer entry when hasFooter
 * is set, forwards to the caller's callback and dismisses the dialog, so position lookups only
 * ever see the latest result. findPositionByTime caches the matched file in currentFile, together
 * with its index, so a repeat lookup inside the same file skips the scan. Every queued download is
 * recorded in AppDataManager's shared downloadInfos list.
 */
package app.core.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.MyApplication;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;

import app.device.AppDataManager;
import app.main.playback.file.RecordFileSearcher;
import app.playback.file.FileSearcher;
import app.ui.dialog.LoadingDialog;
import app.util.FileUtils;
import app.util.RecordFileName;
import app.util.MsgParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordSearcher {
    /**
     * Latest search result, requested in ascending order; it may end with a null footer entry,
     * which the scanning methods skip.
     */
    public List<H264_DVR_FILE_DATA> fileList;
    public Activity activity;
    public FileSearcher searchTask;
    public H264_DVR_FILE_DATA currentFile;
    /**
     * When true, every successful search appends one null placeholder, so the list size is the
     * file count plus one.
     */
    public boolean hasFooter = false;
    /**
     * Device id used to build download file names; each search call replaces it.
     */
    public String deviceName;

    public RecordSearcher(Activity activity, FileSearcher.SearchCallback callback) {
        this.activity = activity;
        deviceName = AppDataManager.getInstance().currentDevId;
        fileList = new ArrayList<>();
        searchTask = new RecordFileSearcher();
        searchTask.setAscending(true);
        searchTask.setCallback(new FileSearcher.SearchCallback() {
            @Override
            public void onSearchResult(Object object) {
                fileList.clear();
                // The unchecked cast expects the searcher to deliver H264_DVR_FILE_DATA items;
                // clearing first keeps results from piling up across searches.
                fileList.addAll((List<H264_DVR_FILE_DATA>) object);
                if (hasFooter) {
                    fileList.add(null);
                }
                if (callback != null) {
                    callback.onSearchResult(object);
                }
                // 隐藏等待动画
                LoadingDialog.getInstance(getActivity(RecordSearcher.this)).dismiss();
            }

            @Override
            public void onSearchError(Message msg, MsgContent var) {
                // On error the list is emptied, but currentFile keeps whatever it held before.
                fileList.clear();
                if (callback != null) {
                    callback.onSearchError(msg, var);
                }
                // 隐藏等待动画
                LoadingDialog.getInstance(getActivity(RecordSearcher.this)).dismiss();
            }
        });
    }

    public static Activity getActivity(RecordSearcher searcher) {
        return searcher.activity;
    }

    /**
     * Only a 1 and a -1 multiply to -1, so the scan picks the file where contrast flips sign
     * relative to the first non-null file: a time in the gap between the files at indices 0 and 1
     * returns 1. Null entries still advance the index, so positions match the list the UI shows.
     */
    public int findPositionByTime(long time) {
        if (currentFile != null && currentFile.isContain(time)) {
            // The cached index is reused only while it still fits the list, because a newer search
            // may have shortened it.
            if (fileList != null && currentFile.seekPosition < fileList.size()) {
                return currentFile.seekPosition;
            }
        }
        int index = 0;
        int flag = 0;
        for (H264_DVR_FILE_DATA data : fileList) {
            if (data == null) {
                index++;
                continue;
            }
            if (data.contrast(time) == 0) {
                // 直接匹配
                currentFile = data;
                currentFile.seekPosition = index;
                break;
            }
            // flag is set from the first non-null file only; later files are compared against it
            // and never update it.
            if (flag == 0) {
                flag = data.contrast(time);
            } else if (flag != 0 && data.contrast(time) * flag == -1) {
                // 在两个文件之间
                currentFile = data;
                currentFile.seekPosition = index;
                break;
            }
            index++;
        }
        // Reached only when the scan found nothing; it then returns the cached file's position,
        // possibly from an earlier lookup, or 0.
        if (index >= fileList.size()) {
            return currentFile != null ? currentFile.seekPosition : 0;
        }
        return index;
    }

    public int findPositionByTimeStr(String[] timeArray) {
        // Only the first two characters of the third element are used, so it must hold at least
        // two characters or substring throws.
        long time = MsgParser.parseTime(timeArray[0], timeArray[1], timeArray[2].substring(0, 2));
        return findPositionByTime(time);
    }

    /**
     * Runs the same sign test as findPositionByTime but leaves currentFile and the list untouched,
     * answering true on a direct hit or a gap between two files.
     */
    public boolean containsTime(long time) {
        int flag = 0;
        for (H264_DVR_FILE_DATA data : fileList) {
            if (data == null)
                continue;
            if (data.contrast(time) == 0) {
                // 直接匹配
                return true;
            }
            if (flag == 0) {
                flag = data.contrast(time);
                continue;
            }
            if (flag != 0 && data.contrast(time) * flag == -1) {
                // 在两个文件之间
                return true;
            }
        }
        return false;
    }

    public void setLoading(boolean loading) {
        searchTask.setPicSearchActive(loading);
    }

    /**
     * Builds the target path in the default video directory. An existing non-empty file that is
     * not yet tracked gets a finished entry (status 3, progress 100) without starting the service.
     * Otherwise the service is started with the new entry under "download_info", and its device
     * type is 1 for CloudPlayBackActivity and 0 for any other activity.
     */
    public void downloadFile(int position, H264_DVR_FILE_DATA file) {
        String fileName = RecordFileName.buildFileName(deviceName, file, 0, false);
        fileName = MyApplication.defaultVideoDir + File.separator + fileName;
        DownloadInfo<H264_DVR_FILE_DATA> downloadInfo;
        if (FileUtils.getFileSize(fileName) > 0) { // 文件已经存在
            if (DownloadTaskActivity.findDownloadPosition(fileName) != -1)
                return;

            file.downloadStatus = 3;
            downloadInfo = new DownloadInfo<>(position, deviceName, file);
            downloadInfo.setDownloadState(3);
            downloadInfo.setFileName(fileName);
            downloadInfo.setProgress(100);
        } else {// 新下载
            // 先删除下载的任务
            int pos = DownloadTaskActivity.findDownloadPosition(fileName);
            if (pos != -1)
                AppDataManager.getInstance().downloadInfos.remove(pos);

            file.downloadStatus = -1;
            downloadInfo = new DownloadInfo<>(position, deviceName, file);
            downloadInfo.setFileName(fileName);
            downloadInfo.setDevType(activity instanceof CloudPlayBackActivity ? 1 : 0);

            Intent intent = new Intent(activity, VideoDownLoadService.class);
            intent.putExtra("download_info", downloadInfo);
            activity.startService(intent);
        }

        // Reached by both the new-download branch and the untracked existing-file branch; an
        // already tracked existing file returned earlier.
        AppDataManager.getInstance().downloadInfos.add(downloadInfo);
    }

    public void searchFiles(String deviceId, Date day, int cover, int streamType) {
        this.deviceName = deviceId;
        LoadingDialog.getInstance(activity).showWithMessage(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        info.st_1_nFileType = 0;
        // File type 0 and channel 0; cover picks a whole-day range (0) or one that ends at day's
        // own time.
        info.st_6_StreamType = streamType;
        applyTimeRange(info, day, 0, cover);
        // 开始搜索文件
        searchTask.startSearch(deviceId, info);
    }

    public void searchFileTypes(String deviceId, Date day, int cover, int streamType, int... fileTypes) {
        this.deviceName = deviceId;
        LoadingDialog.getInstance(activity).showWithMessage(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        int result = 0;
        for (int type : fileTypes) {
            // Sets bit t for each type t, e.g. types 0 and 2 give 0b101 = 5; with no types the
            // mask is 0, and Java uses only the low five bits of the shift count.
            result |= 1 << type;
        }
        info.SetFileTypes(1, result);
        info.st_6_StreamType = streamType;
        applyTimeRange(info, day, 0, cover);
        searchTask.startSearch(deviceId, info);
    }

    // 设定时间范围，0表示全天，非0表示实际传入的时间。
    public final void applyTimeRange(H264_DVR_FINDINFO mSearchDecInfo, Date day,
                                int channelNo, int cover) {
        // The start is always midnight of day's date; with a nonzero cover the end takes day's own
        // clock time, e.g. 14:05:30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);

        mSearchDecInfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to get the calendar month number.
        mSearchDecInfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        mSearchDecInfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        mSearchDecInfo.st_2_startTime.st_3_dwHour = 0;
        mSearchDecInfo.st_2_startTime.st_4_dwMinute = 0;
        mSearchDecInfo.st_2_startTime.st_5_dwSecond = 0;

        mSearchDecInfo.st_3_endTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        mSearchDecInfo.st_3_endTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        mSearchDecInfo.st_3_endTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (cover == 0) {
            mSearchDecInfo.st_3_endTime.st_3_dwHour = 23;
            mSearchDecInfo.st_3_endTime.st_4_dwMinute = 59;
            mSearchDecInfo.st_3_endTime.st_5_dwSecond = 59;
        } else {
            mSearchDecInfo.st_3_endTime.st_3_dwHour = calendar.get(Calendar.HOUR_OF_DAY);
            mSearchDecInfo.st_3_endTime.st_4_dwMinute = calendar.get(Calendar.MINUTE);
            mSearchDecInfo.st_3_endTime.st_5_dwSecond = calendar.get(Calendar.SECOND);
        }
        // Both search methods pass channel 0.
        mSearchDecInfo.st_0_nChannelN0 = channelNo;
    }

}
