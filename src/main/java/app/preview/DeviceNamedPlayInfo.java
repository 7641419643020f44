/*
 * Session record that adds a device display name to DeviceSession.
 */
package app.preview;

import app.player.DeviceSession;

/**
 * @brief 设备命名播放信息 扩展DeviceSession
 */
public class DeviceNamedPlayInfo extends DeviceSession {
    public String devName;
}
