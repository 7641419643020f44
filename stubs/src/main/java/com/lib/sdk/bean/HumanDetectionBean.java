// Stands in for the device SDK's HumanDetectionBean (Detect.HumanDetection).
package com.lib.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class HumanDetectionBean {
    public boolean Enable;
    public boolean ShowTrack;
    public List<PedRule> PedRules = new ArrayList<>();

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public boolean isShowTrack() {
        return ShowTrack;
    }

    public void setShowTrack(boolean showTrack) {
        ShowTrack = showTrack;
    }

    public List<PedRule> getPedRules() {
        return PedRules;
    }

    public static class PedRule {
        public boolean Enable;
        public int RuleType;

        public boolean isEnable() {
            return Enable;
        }

        public void setEnable(boolean enable) {
            Enable = enable;
        }

        public int getRuleType() {
            return RuleType;
        }

        public void setRuleType(int ruleType) {
            RuleType = ruleType;
        }
    }
}
