package app.player;

/**
 * EventBus event: the password of a device has been entered again, so its screen can retry.
 */
public class RetryPassEvent {
    private final String devId;

    public RetryPassEvent(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }
}
