package com.sydevia.devset.tour.model.bean;

import java.util.List;

/**
 * One entry of Uart.PTZTour
 */
public class PTZTourBean {
    public int Id;
    public List<TourBean> Tour;
}
