package com.sydevia.devset.preset.model.bean;

/**
 * One entry of Uart.PTZPreset
 */
public class ConfigGetPreset {
    public int Id;
    public String PresetName;
}
