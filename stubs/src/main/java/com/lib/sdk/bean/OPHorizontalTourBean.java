// Stands in for the device SDK's OPHorizontalTourBean (OPHorizontalTour).
package com.lib.sdk.bean;

public class OPHorizontalTourBean {
    public int Channel;

    public void setChannel(int channel) {
        Channel = channel;
    }
}
