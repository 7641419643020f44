// Stands in for the device SDK's Startpt bean (the start point of a smart-analysis Line).
package com.lib.sdk.bean.smartanalyze;

import java.io.Serializable;

public class Startpt implements Serializable {
    public int X;
    public int Y;
}
