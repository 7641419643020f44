/*
 * Converts "yyyy-MM-dd HH:mm:ss" strings to six-int arrays of year, month, day, hour, minute and
 * second, and formats such arrays back into text. parseDateTime checks its input with
 * isValidDateTime before splitting. toSecondOfDay reads the time half of the array and
 * encodeDateKey reads the date half, each giving a number that can be compared.
 */
package app.doorlock;

import android.text.TextUtils;

import com.lib.FunSDK;

public class TimeUtils {
    /**
     * Reads indexes 3 to 5 of a parseDateTime array, so 08:30:15 gives 8*3600+30*60+15 = 30615.
     */
    public static int toSecondOfDay(int[] parts){
        int hour=parts[3];
        int minute=parts[4];
        int second=parts[5];
        return hour*3600+minute*60+second;
    }
    public static int[] parseDateTime(String dateTime){
        // Bad input throws an unchecked exception instead of returning null.
        if (!isValidDateTime(dateTime)){
            throw new RuntimeException ("时间字符串"+"= " +dateTime+"；格式不是1970-01-01 00:00:00");
        }
        int[] result= new int[6];
        String[] s=dateTime.split(" ");
        String[] dates=s[0].split("-");
        String[] times=s[1].split(":");
        result[0]=Integer.parseInt(dates[0]);
        result[1]=Integer.parseInt(dates[1]);
        result[2]=Integer.parseInt(dates[2]);
        result[3]=Integer.parseInt(times[0]);
        result[4]=Integer.parseInt(times[1]);
        result[5]=Integer.parseInt(times[2]);
        return result;
    }
    /**
     * 编码日期用于判断先后顺序
     */
    public static int encodeDateKey(int[] parts) {
        int year = parts[0];
        int month = parts[1];
        int day = parts[2];
        // Because every day value is below 40, the key rises with the date, so 2024-03-05 gives
        // 2024*480+3*40+5 = 971645.
        return year * 12 * 40 + month * 40 + day;
    }
    /**
     * Needs at least five values and pads any value below 10 with a zero. html true gives
     * "2024-03-05 08:30:15"; false puts FunSDK.TS labels between date parts and leaves out
     * seconds.
     */
    public static String formatDateTimeParts(boolean html, int... datas) {
        StringBuilder builder = new StringBuilder();
        builder.append(datas[0]<10?"0"+datas[0]:datas[0]);
        builder.append(html?"-": FunSDK.TS("sYear"));
        builder.append(datas[1]<10?"0"+datas[1]:datas[1]);
        builder.append(html?"-": FunSDK.TS("sMonth"));
        builder.append(datas[2]<10?"0"+datas[2]:datas[2]);
        builder.append(html? " ": FunSDK.TS("sDay"));
        builder.append(datas[3]<10?"0"+datas[3]:datas[3]);
        builder.append(":");
        builder.append(datas[4]<10?"0"+datas[4]:datas[4]);
        if (html) {
            // Five values get ":00" seconds, six use the sixth, and other lengths add no seconds.
            if(datas.length==5){
                builder.append(":");
                builder.append("00");
            }else if(datas.length==6){
                builder.append(":");
                builder.append(datas[5]<10?"0"+datas[5]:datas[5]);
            }
        }
        return builder.toString();
    }

    /**
     * Same layout as formatDateTimeParts, but the strings are appended as given with no padding.
     */
    public static String joinDateTimeParts(boolean html, String... datas) {
        StringBuilder builder = new StringBuilder();
        builder.append(datas[0]);
        builder.append(html? "-": FunSDK.TS("sYear"));
        builder.append(datas[1]);
        builder.append(html? "-": FunSDK.TS("sMonth"));
        builder.append(datas[2]);
        builder.append(html? " ": FunSDK.TS("sDay"));
        builder.append(datas[3]);
        builder.append(":");
        builder.append(datas[4]);
        if (html) {
            if(datas.length==5){
                builder.append(":");
                builder.append("00");
            }else if(datas.length==6){
                builder.append(":");
                builder.append(datas[5]);
            }
        }
        return builder.toString();
    }
    public static boolean isValidDateTime(String dateTime) {
        // Null or empty input returns false before matches is called on it.
        if (TextUtils.isEmpty(dateTime)) {
            return false;
        }
        return dateTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
    }
}
