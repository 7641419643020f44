package com.sydevia.devset.preset.model.bean;

/**
 * 预置点
 */
public class PresetBean {
    public int presetId;
    public String name;
    public String imgPath;
    public String linkedSensor;        //联动的传感器ID
}
