/*
 * Session record that adds a video id to DeviceSession for video-id playback.
 */
package app.preview;

import app.player.DeviceSession;

/**
 * @brief video播放信息
 */
public class VideoIdPlayInfo extends DeviceSession {
    public String videoId;
}
