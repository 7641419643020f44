package app.player;

/**
 * What one video window shows: the device, the FunSDK user and media handles, and the window's
 * play, sound, record and fish-eye state.
 */
public class DeviceSession {
    public String devId;
    public int userHandle;
    public int playHandle;
    public int channel;
    public int index;
    public int streamType;
    public int pauseState;
    public int playPosition;
    public int retryCount;
    public int thumbIndex;
    public boolean soundOn;
    public boolean recording;
    public String recordPath;
    public boolean fish180;
    public boolean fish360;
    public float aspectRatio;
}
