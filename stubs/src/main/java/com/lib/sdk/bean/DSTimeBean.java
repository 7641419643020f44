// Stands in for the device SDK's DSTimeBean (a daylight-saving bound of General.Location).
package com.lib.sdk.bean;

public class DSTimeBean {
    public int Year;
    public int Month;
    public int Day;

    public void setYear(int year) {
        Year = year;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public void setDay(int day) {
        Day = day;
    }
}
