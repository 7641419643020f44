package com.sydevia.devset.tour.model.bean;

/**
 * 巡航中的一个预置点
 */
public class TourBean {
    public int Id;
}
