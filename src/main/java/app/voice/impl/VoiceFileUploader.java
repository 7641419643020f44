/*
 * Records a voice clip, plays it back locally and uploads it to a device in chunks through FunSDK.
 * AudioRecorder delivers the finished recording to onAudioData, which keeps the buffer and its
 * size; start plays that buffer with a PcmPlayer. Uploading starts with requestTransferStart; the
 * SDK's 5152 reply triggers the first sendNextChunk, and each 5153 reply that carries a sequence
 * triggers the next until a reply with seq -1 reports the end. state is 0 after reset, 1 while
 * recording and 2 once paused or recorded.
 */
package app.voice.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPFileBean;

import app.base.ErrorCodeManager;
import app.devicelist.AudioRecorder;
import app.devicelist.PcmPlayer;
import app.voice.api.VoicePlaybackListener;

import java.nio.ByteBuffer;

//录制音频，并通过SDK分块发送到设备
public class VoiceFileUploader implements IFunSDKResult , AudioRecorder.Listener, PcmPlayer.Listener {
    /**
     * Shared by playback and upload; the upload rewinds it before sending, so earlier reads of its
     * position do not shift the chunks.
     */
    public ByteBuffer buffer;
    public int size;
    public int state = 0;
    public String deviceId;
    public int progress;
    public int handle;
    public AudioRecorder timer;
    public PcmPlayer transfer;
    public VoicePlaybackListener listener;

    public VoiceFileUploader(String devId, VoicePlaybackListener listener) {
        this.listener = listener;
        deviceId = devId;
        timer = new AudioRecorder(this, 3);
        // Registers this object with FunSDK so the transfer replies reach OnFunSDKResult.
        handle = FunSDK.GetId(handle, this);
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Starts playback only when a recording exists and no player is active; onComplete clears
     * transfer so it can be played again.
     */
    public void start() {
        if (buffer != null && transfer == null) {
            transfer = new PcmPlayer(buffer, size, this);
            transfer.start();
        }
    }

    /**
     * Stops recording and playback, drops the recording and notifies on the caller's thread, not
     * through the main looper.
     */
    public void reset() {
        if (timer != null) {
            timer.stopRecording();
        }

        if (transfer != null) {
            transfer.stop2();
        }
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }

        state = 0;

        if (listener != null) {
            listener.onStateChanged2(state);
        }
    }

    /**
     * State and listener change only if startRecording2 reports success.
     */
    public void resume() {
        if (timer.startRecording2()) {
            state = 1;
            if (listener != null) {
                listener.onStateChanged2(state);
            }
        }
    }

    public void pause() {
        timer.stopRecording();

        state = 2;
        if (listener != null) {
            listener.onStateChanged2(state);
        }
    }

    /**
     * 第一步，请求传输
     */
    public void requestTransferStart() {

        OPFileBean bean = new OPFileBean();
        bean.setFileType(1);//文件类型
        bean.setFileSize(size / 2);//文件大小
        bean.setFileName("customAlarmVoice.pcm");//文件名
        OPFileBean.Parameter.AudioFormat audioFormat = bean.getParameter().getAudioFormat();
        audioFormat.setBitRate(320);//比特率
        audioFormat.setSampleBit(8);//采样位数
        audioFormat.setSampleRate(8000);//采样率

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("OPFile", bean);
        FunSDK.DevStartFileTransfer(handle, deviceId, JSON.toJSONString(jsonObject), 5000, 0);
    }

    /**
     * 第二步，录制完成，保存录音数据
     */
    @Override
    public void onAudioData(ByteBuffer buffer, int size) {
        this.buffer = buffer;
        this.size = size;

        state = 2;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged2(2);
                }
            });
        }
    }

    @Override
    public void onVolume(int progress) {
        this.progress = progress;

        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
    }

    /**
     * 发送下一条数据，每次最多 32768 字节
     */
    public final void sendNextChunk(int nCurSeq) {
        byte[] buffer = null;
        int sendSize = 32768;
        if (this.buffer.position() + 32768 > this.size) {
            int curSize = this.size - this.buffer.position();
            buffer = new byte[curSize];
            sendSize = curSize;
        } else {
            buffer = new byte[32768];
        }

        this.buffer.get(buffer, 0, sendSize);

        nCurSeq += sendSize;
        int bLast = 0;
        if (nCurSeq >= this.size) {
            bLast = 1;
        }

        FunSDK.DevFileDataTransfer(handle, deviceId, buffer, bLast, 60000, bLast == 1? -1: nCurSeq);
    }

    @Override
    public void onProgress(final int progress) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
        transfer = null;
    }

    /**
     * 第三步，发送文件
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Any negative result shows an error and sends nothing more, which ends the upload. The
        // method returns 0 for every message.
        switch (msg.what) {
            case 5152:
                //开始文件传输结果回调
                if (msg.arg1 >= 0) {
                    buffer.rewind();
                    sendNextChunk(0);
                } else {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                }

                break;

            case 5153:
                //传输数据中回调
                if (msg.arg1 >= 0) {
                    // seq -1 echoes the last chunk's marker and signals that the whole file was
                    // sent; any other seq is the running byte count to continue from.
                    if (ex.seq == -1) {
                        if (listener != null) {
                            listener.onRecordingChanged(true);
                        }
                    } else {
                        sendNextChunk(ex.seq);
                    }
                } else {
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                }
                break;
        }
        return 0;
    }
}
