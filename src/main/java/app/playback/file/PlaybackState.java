/*
 * Per-device playback session holding the searcher that decodes record bitmaps and the current
 * play speed.
 */
package app.playback.file;

import app.player.DeviceSession;

public class PlaybackState<T extends FileSearcher> extends DeviceSession {
    public T decoder;
    public enum RecordLength {
        RECORD_LEN_NORMAL,
        RECORD_LEN_SHORT
    }
    public int speed;

    public PlaybackState(T recordType, String devSn) {
        super();
        this.decoder = recordType;
        this.devId = devSn;
    }
}
