// Stands in for the device SDK's OPPTZControlBean (OPPTZControl).
package com.lib.sdk.bean;

public class OPPTZControlBean {
    public String Command;
    public Parameter Parameter = new Parameter();

    public static class Parameter {
        public int Channel;
        public int Preset;
        public String PresetName;
    }
}
