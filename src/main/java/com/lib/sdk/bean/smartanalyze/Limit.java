/*
 * Holds a minimum distance and minimum time as integers. The JSONField annotations sit on the
 * accessors, so fastjson binds MinDist and MinTime through the getters and setters.
 */
package com.lib.sdk.bean.smartanalyze;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Limit implements Serializable {
    public int mindist;
    public int mintime;

    @JSONField(name = "MinDist")
    public int getMindist() {
        return mindist;
    }

    @JSONField(name = "MinTime")
    public int getMintime() {
        return mintime;
    }

    @JSONField(name = "MinDist")
    public void setMindist(int mindist) {
        this.mindist = mindist;
    }

    @JSONField(name = "MinTime")
    public void setMintime(int mintime) {
        this.mintime = mintime;
    }

    /**
     * Lists both values for logging, for example Limit{mindist=5, mintime=2}.
     */
    @Override
    public String toString() {
        return "Limit{" +
                "mindist=" + mindist +
                ", mintime=" + mintime +
                '}';
    }
}
