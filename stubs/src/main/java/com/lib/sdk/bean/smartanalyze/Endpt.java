// Stands in for the device SDK's Endpt bean (the end point of a smart-analysis Line).
package com.lib.sdk.bean.smartanalyze;

import java.io.Serializable;

public class Endpt implements Serializable {
    public int X;
    public int Y;
}
