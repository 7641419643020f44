package app.voice.api;

/**
 * 设备语音播放
 *
 */
public interface VoicePlaybackListener {
    /**
     * VoiceFileUploader posts onError, onProgress and onFinish to the main looper, but calls
     * onStateChanged2 from reset, resume and pause directly.
     */
    void onError(int errorCode);

    void onProgress(int progress);

    void onFinish();

    void onStateChanged2(int state);//修改播放状态

    /**
     * Called with true only when the device acknowledges the final chunk, whose sequence is -1.
     */
    void onRecordingChanged(boolean curSeq);//逐条文件发送时回调一次
}
