package app.ui.player;

/**
 * A live window of the device started (or stopped) playing.
 */
public class PlayStateEvent {
    public final String devId;
    public final boolean playing;

    public PlayStateEvent(String devId, boolean playing) {
        this.devId = devId;
        this.playing = playing;
    }
}
