/*
 * Splits a day grid of ten-minute rows into display items of intervalMinutes each, with empty
 * padding items at both ends. setGrid builds paddingCount/2 empty maps, then one map per interval
 * that holds its rows under "data" and its start label under "time", then paddingCount/2 more
 * empty maps. currentItem ends up pointing at the last map created. setIntervalMinutes rebuilds
 * from the stored grid.
 */
package app.core.support;

import app.util.MsgParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeGridModel {
    public char[][] grid = new char[144][];
    public List<Map<String, Object>> items = new ArrayList<>();
    public int intervalMinutes = 60;
    public int paddingCount = 8;
    public int offset = 0;
    public int scrollIndex = 0;
    public Calendar calendar;

    public TimeGridModel() {
        new ArrayList<>();
    }

    /**
     * With 60 minutes, r = 24 intervals of c = 6 rows each, which uses rows 0 to 143, and padding
     * 8 gives 4 + 24 + 4 = 32 items; an interval of 0 throws ArithmeticException.
     */
    public void setGrid(char[][] data) {
        items.clear();
        grid = data;
        int r = 1440 / intervalMinutes;
        int c = intervalMinutes / 10;
        for (int index = 0; index < paddingCount / 2; index++) {
            Map<String, Object> item = currentItem = new HashMap<>();
            items.add(item);
        }
        for (int index = 0; index < r; index++) {
            String t = MsgParser.formatTime(index * intervalMinutes);
            System.out.println("time:" + t);
            char[][] x = new char[c][];
            Map<String, Object> map1 = currentItem = new HashMap<>();
            for (int cIndex = 0; cIndex < c; cIndex++) {
                x[cIndex] = data[index * c + cIndex];
            }
            map1.put("data", x);
            map1.put("time", t);
            items.add(map1);
        }
        for (int index = 0; index < paddingCount / 2; index++) {
            Map<String, Object> item = currentItem = new HashMap<>();
            items.add(item);
        }
    }

    public char[][] createEmptyGrid() {
        // Each row holds 5 zero chars; new char arrays are already zero-filled in Java.
        char[][] grid = new char[144][5];
        for (int rIndex = 0; rIndex < grid.length; rIndex++) {
            for (int cIndex = 0; cIndex < grid[rIndex].length; cIndex++) {
                grid[rIndex][cIndex] = 0;
            }
        }
        return grid;
    }

    public void reset() {
        // Clears the items but keeps grid and intervalMinutes.
        items.clear();
        scrollIndex = 0;
        offset = 0;
    }

    public void setIntervalMinutes(int minutes) {
        intervalMinutes = minutes;
        setGrid(grid);
    }

    public Map<String, Object> currentItem;
}
