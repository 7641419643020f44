package com.sydevia.devset.tour.model.bean;

/**
 * OPPTZControl command for tours
 */
public class OPPTZControlBean {
    public String Command;
    public Parameter Parameter = new Parameter();

    public static class Parameter {
        public int Preset;
        public int Tour;
        public int PresetIndex;
        public int Step;
        public int TourTimes;
    }
}
