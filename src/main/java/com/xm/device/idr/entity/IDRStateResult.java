package com.xm.device.idr.entity;

/**
 * 门铃状态变化事件 (10000 waking, 10001 online, 10002 wake failed, 10003 sleeping, 10004 going to
 * sleep).
 */
public class IDRStateResult {
    private String sn;
    private int state;
    /**
     * How long (ms) a receiver waits before asking the server for the state again.
     */
    private long delayUpdateDevStateTimes;

    public IDRStateResult(String sn, int state) {
        this.sn = sn;
        this.state = state;
    }

    public String getSN() {
        return sn;
    }

    public int getState() {
        return state;
    }

    public long getDelayUpdateDevStateTimes() {
        return delayUpdateDevStateTimes;
    }
}
