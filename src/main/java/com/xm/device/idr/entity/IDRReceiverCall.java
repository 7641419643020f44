package com.xm.device.idr.entity;

/**
 * 门铃来电被接听事件
 */
public class IDRReceiverCall {
    private String sn;

    public IDRReceiverCall(String sn) {
        this.sn = sn;
    }

    public String getSN() {
        return sn;
    }
}
