package com.sydevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.sydevia.data.DownloadInfo;

import java.io.File;
import java.util.LinkedList;

import app.util.ByteUtils;

/**
 * Downloads recorded files from the device, or clips from its cloud (a DownloadInfo of type 1), one
 * after another. Each intent carries a DownloadInfo as "download_info"; with "download_stop" the task
 * is taken out instead. Every change is sent as the broadcast com.sydevia.video_download with the
 * file name, the state (0 waiting, 2 downloading, 3 done, 4 stopped, 7 failed) and the progress.
 */
public class VideoDownLoadService extends Service implements IFunSDKResult {
    private int userId;
    private final LinkedList<DownloadInfo> queue = new LinkedList<>();
    private DownloadInfo current;
    private boolean currentStopped;

    @Override
    public void onCreate() {
        super.onCreate();
        userId = FunSDK.RegUser(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadInfo info = intent == null ? null : (DownloadInfo) intent.getSerializableExtra("download_info");
        if (info != null) {
            if (intent.getBooleanExtra("download_stop", false)) {
                stopTask(info.getFileName());
            } else {
                queue.add(info);
                notifyState(info.getFileName(), 0, 0);
                startNext();
            }
        }
        return START_NOT_STICKY;
    }

    private void stopTask(String fileName) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (StringUtils.contrast(queue.get(i).getFileName(), fileName)) {
                queue.remove(i);
            }
        }
        if (current != null && StringUtils.contrast(current.getFileName(), fileName)) {
            currentStopped = true;
        }
        notifyState(fileName, 4, 0);
    }

    private void startNext() {
        if (current != null || queue.isEmpty()) {
            if (current == null) {
                stopSelf();
            }
            return;
        }
        current = queue.poll();
        currentStopped = false;
        File dir = new File(current.getFileName()).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        H264_DVR_FILE_DATA file = (H264_DVR_FILE_DATA) current.getObj();
        if (current.getDevType() == 1) {
            CloudDirectory.DownloadMedia(userId, current.getDevId(), file.getFileName(), current.getFileName(), 0);
        } else {
            FunSDK.DevDowonLoadByFile(userId, current.getDevId(), ByteUtils.toBytes(file), current.getFileName(), 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (current == null || (msg.what != 5116 && msg.what != 5117)) {
            return 0;
        }
        String fileName = current.getFileName();
        if (msg.arg1 < 0) {
            new File(fileName).delete();
            if (!currentStopped) {
                notifyState(fileName, 7, 0);
            }
            finishCurrent();
        } else if (msg.what == 5116) {
            if (!currentStopped) {
                notifyState(fileName, 2, 0);
            }
        } else {
            if (currentStopped) {
                new File(fileName).delete();
            } else {
                notifyState(fileName, 3, 100);
            }
            finishCurrent();
        }
        return 0;
    }

    private void finishCurrent() {
        current = null;
        startNext();
    }

    private void notifyState(String fileName, int status, int progress) {
        Intent intent = new Intent("com.sydevia.video_download");
        intent.setPackage(getPackageName());
        intent.putExtra("download_fileName", fileName);
        intent.putExtra("download_status", status);
        intent.putExtra("download_progress", progress);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
