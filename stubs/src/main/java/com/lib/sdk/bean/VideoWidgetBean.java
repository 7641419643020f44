// Stands in for the device SDK's VideoWidgetBean (AVEnc.VideoWidget).
package com.lib.sdk.bean;

public class VideoWidgetBean {
    public ChannelTitle ChannelTitle;

    public ChannelTitle getChannelTitle() {
        return ChannelTitle;
    }

    public static class ChannelTitle {
        public String Name;

        public void setName(String name) {
            Name = name;
        }
    }
}
