// Stands in for the device SDK's Points bean (a vertex of a smart-analysis area).
package com.lib.sdk.bean.smartanalyze;

import java.io.Serializable;

public class Points implements Serializable {
    public int X;
    public int Y;

    public Points() {
    }

    public Points(float x, float y) {
        X = (int) x;
        Y = (int) y;
    }

    public int getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        Y = y;
    }
}
