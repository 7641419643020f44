package com.sydevia.devset.tour.model.bean;

public enum TourState {
    IDLE
}
