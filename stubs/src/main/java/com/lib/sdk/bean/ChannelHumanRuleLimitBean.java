// Stands in for the device SDK's ChannelHumanRuleLimitBean (HumanRuleLimit).
package com.lib.sdk.bean;

public class ChannelHumanRuleLimitBean {
    public boolean ShowTrack;
    public boolean SupportArea;
    public boolean SupportLine;

    public boolean isShowTrack() {
        return ShowTrack;
    }

    public boolean isSupportArea() {
        return SupportArea;
    }

    public boolean isSupportLine() {
        return SupportLine;
    }
}
