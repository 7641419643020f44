// Stand-in for the device SDK's MediaDates: the days of a month that hold cloud records.
package com.lib.cloud;

public class MediaDates {
    public int st_3_nItemCount;
    public SDate[] st_4_date = new SDate[31];

    public MediaDates() {
        for (int i = 0; i < st_4_date.length; i++) {
            st_4_date[i] = new SDate();
        }
    }

    public static class SDate {
        public int st_0_year;
        public int st_1_month;
        public int st_2_day;

        public String getDate() {
            return String.format("%04d-%02d-%02d", st_0_year, st_1_month, st_2_day);
        }
    }
}
