/*
 * Device session extended with the local recording path that RecordPlayer opens.
 */
package app.playback;

import app.player.DeviceSession;

public class PlayerState extends DeviceSession {
    public String filePath;
}
