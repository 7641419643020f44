/*
 * Describes a line segment by an end point and a start point, which fastjson binds to EndPt and
 * StartPt through the annotated accessors; a missing key leaves its point null.
 */
package com.lib.sdk.bean.smartanalyze;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Line implements Serializable {
    public Endpt endpt;
    public Startpt startpt;

    @JSONField(name = "EndPt")
    public Endpt getEndpt() {
        return endpt;
    }

    @JSONField(name = "StartPt")
    public Startpt getStartpt() {
        return startpt;
    }

    @JSONField(name = "EndPt")
    public void setEndpt(Endpt endpt) {
        this.endpt = endpt;
    }

    @JSONField(name = "StartPt")
    public void setStartpt(Startpt startpt) {
        this.startpt = startpt;
    }

    /**
     * Uses each point's own toString; a null point prints as null instead of throwing.
     */
    @Override
    public String toString() {
        return "Line{" +
                "endpt=" + endpt +
                ", startpt=" + startpt +
                '}';
    }
}
