package com.sydevia.entity;

/**
 * 图片列表中的一项
 */
public class ItemData {
    public String mPath;
    public boolean mChecked;
}
