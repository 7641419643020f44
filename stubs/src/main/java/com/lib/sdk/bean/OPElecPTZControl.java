// Stands in for the device SDK's OPElecPTZControl bean.
package com.lib.sdk.bean;

public class OPElecPTZControl {
    public String Command;
    public Parameter Parameter = new Parameter();

    public void setCommand(String command) {
        Command = command;
    }

    public Parameter getParameter() {
        return Parameter;
    }

    public static class Parameter {
        public Point POINT = new Point();
        public int Step;

        public Point getPOINT() {
            return POINT;
        }

        public void setStep(int step) {
            Step = step;
        }
    }

    public static class Point {
        public int PixelsX;
        public int PixelsY;

        public void setPixelsX(int pixelsX) {
            PixelsX = pixelsX;
        }

        public void setPixelsY(int pixelsY) {
            PixelsY = pixelsY;
        }
    }
}
