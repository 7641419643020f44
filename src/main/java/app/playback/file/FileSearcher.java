/*
 * Runs a device file search through FunSDK and delivers the found files, sorted by begin time, to
 * a callback. The constructor registers the instance as an SDK result receiver. startSearch sends
 * the query under that handle, and OnFunSDKResult unpacks the reply into the shared files list
 * before calling back. The ascending flag is read while sorting, so it must be set before the
 * reply arrives.
 */
package app.playback.file;

import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.ByteUtils;

public abstract class FileSearcher implements IFunSDKResult {
    public SearchCallback callback;
    public boolean ascending = false;
    public boolean picSearchActive = false;
    /**
     * SDK receiver handle from RegUser; when it is zero, startSearch does nothing.
     */
    public int handle;
    /**
     * Reused across searches: each reply clears it, and the callback is handed this same list
     * instance.
     */
    public List<H264_DVR_FILE_DATA> files;

    public interface SearchTextCallback extends SearchCallback {
        void onSearchText(String msg);
    }

    public interface SearchCallback {
        void onSearchResult(Object data);
        void onSearchError(Message msg,MsgContent content);
    }

    public FileSearcher() {
        files = new ArrayList<>();
        // Registration happens per instance, so every searcher, including each BitmapEncoder, gets
        // its own handle.
        handle = FunSDK.RegUser(this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // file search results
            case 5101:
                // arg1 carries the file count and sizes the array; a negative value is passed to
                // onSearchError instead.
                if (msg.arg1 >= 0) {
                    final H264_DVR_FILE_DATA[] array = new H264_DVR_FILE_DATA[msg.arg1];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = new H264_DVR_FILE_DATA();
                    }
                    ByteUtils.bytesToObj(array, msgContent.pData);
                    files.clear();
                    for (int j = 0; j < array.length; ++j) {
                        Log.e("SearchFile", array[j].toString());
                        files.add(array[j]);
                    }
                    if (!files.isEmpty()) {
                        Collections.sort(files, new Comparator<H264_DVR_FILE_DATA>() {
                            @Override
                            public int compare(H264_DVR_FILE_DATA lhs, H264_DVR_FILE_DATA rhs) {
                                // The default false orders by begin time descending.
                                if (FileSearcher.isAscending(FileSearcher.this)) {
                                    return lhs.st_3_beginTime.getTime(0).compareTo(rhs.st_3_beginTime.getTime(0));
                                }
                                return rhs.st_3_beginTime.getTime(0).compareTo(lhs.st_3_beginTime.getTime(0));
                            }
                        });
                    }
                    if (callback != null) {
                        callback.onSearchResult(files);
                    }
                } else {
                    if (callback != null) {
                        callback.onSearchError(msg, msgContent);
                    }
                }
        }
        return 0;
    }

    public void setPicSearchActive(boolean picSearchActive) {
        this.picSearchActive = picSearchActive;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void startSearch(String devId, H264_DVR_FINDINFO findInfo) {
        if (handle != 0) {
            // Any running picture search on the device is stopped before the file query is sent.
            stopPicSearch(devId);
            FunSDK.DevFindFile(handle, devId, ByteUtils.objToBytes(findInfo), 2000, 10000, 0);
        }
    }

    public void stopPicSearch(String devId) {
        // Stops only when the flag is set, and leaves the flag itself unchanged.
        if (picSearchActive) {
            FunSDK.StopDevSearchPic(handle, devId, 0);
        }
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public static boolean isAscending(FileSearcher searcher) {
        return searcher.ascending;
    }
}
