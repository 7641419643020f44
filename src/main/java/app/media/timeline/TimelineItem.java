package app.media.timeline;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;

/**
 * One media file of the timeline (type 0), or the header of a day (type 1). A file is dated by
 * its last change.
 */
public class TimelineItem implements Serializable {
    private String path;
    private int itemType;
    /** year, month, day, hour, minute, second */
    private int[] date = new int[6];

    public TimelineItem() {
    }

    public TimelineItem(String path) {
        this.path = path;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new File(path).lastModified());
        date = new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    public String getPath() {
        return path;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int[] getDate() {
        return date;
    }

    public void setDate(int[] date) {
        this.date = date;
    }

    /**
     * The day as yyyyMMdd, e.g. 20240131.
     */
    public int getDay() {
        return date[0] * 10000 + date[1] * 100 + date[2];
    }

    /**
     * Seconds since the start of the day.
     */
    public int getTime() {
        return date[3] * 3600 + date[4] * 60 + date[5];
    }
}
