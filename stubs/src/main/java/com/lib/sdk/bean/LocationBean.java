// Stands in for the device SDK's LocationBean (General.Location).
package com.lib.sdk.bean;

public class LocationBean {
    public String DSTRule;
    public DSTimeBean DSTStart;
    public DSTimeBean DSTEnd;

    public void setdSTRule(String dSTRule) {
        DSTRule = dSTRule;
    }

    public void setdSTStart(DSTimeBean dSTStart) {
        DSTStart = dSTStart;
    }

    public void setdSTEnd(DSTimeBean dSTEnd) {
        DSTEnd = dSTEnd;
    }
}
