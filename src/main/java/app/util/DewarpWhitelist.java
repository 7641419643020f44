/*
 * Keeps a list of device identifiers in memory and mirrors it to a JSON array file, for devices
 * whose model and firmware version match a built-in table. init must run first: it sets the file
 * path and loads any saved entries. addIfMatches then checks a device against the table and, on a
 * match, records its identifier and rewrites the file. contains answers from the in-memory list
 * only.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DewarpWhitelist {
    public static DewarpWhitelist instance;
    public String filePath = null;
    public List<String> list = new ArrayList<>();
    /**
     * Shared by all instances and filled once at class load with model prefixes paired with
     * version prefixes. One model can appear with several dates.
     */
    public static List<ModelEntry> models = new ArrayList<ModelEntry>();

    public static class ModelEntry {
        public String model;
        public String date;

        public ModelEntry(String m, String d) {
            this.model = m;
            this.date = d;
        }
    }

    static {
        models.add(new ModelEntry("HI3518E_RA50H10L", "2017-02-15"));
        models.add(new ModelEntry("HI3518E_RA53H13", "2017-01-03"));
        models.add(new ModelEntry("HI3518EV200_RC50H20", "2017-03-02"));
        models.add(new ModelEntry("HI3518EV200_RC50H20", "2016-12-23"));
        models.add(new ModelEntry("HI3518EV200_RC50H20", "2016-11-26"));
        models.add(new ModelEntry("HI3518E_50H10L", "2016-12-14"));
        models.add(new ModelEntry("HI3518E_53H13", "2017-01-12"));
    }

    /**
     * Created lazily on the first call. init is not run here, so the list stays empty until
     * init(Context) is called.
     */
    public static DewarpWhitelist getInstance() {
        if (instance == null) {
            instance = new DewarpWhitelist();
        }
        return instance;
    }

    public DewarpWhitelist() {
    }

    public void init(Context c) {
        // The file lives in the application's private files directory, which is resolved through
        // the application context.
        filePath = c.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "special_dontdewarp";
        load();
    }

    /**
     * Rewrites the whole file from the list on each call. Failures are ignored, which leaves
     * memory and file out of step.
     */
    public final void save() {
        try {
            JSONArray l = new JSONArray();
            for (String f : list) {
                l.put(f);
            }
            FileUtils.writeString(filePath, l.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Appends to the list without clearing it. Any read or parse failure is swallowed, so a
     * missing or malformed file leaves the list unchanged apart from entries read before the bad
     * element.
     */
    public final void load() {
        try {
            byte[] r = FileUtils.readBytes(filePath);
            String dt = new String(r);
            JSONArray l = new JSONArray(dt);
            for (int i = 0; i < l.length(); i++) {
                final String t = l.getString(i);
                list.add(t);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Duplicates are ignored, and the file is written only when the list actually grows.
     */
    public void add2(String t) {
        if (!list.contains(t)) {
            list.add(t);
            save();
        }
    }

    /**
     * Both checks are prefix matches against the same table row. Example: type
     * "HI3518EV200_RC50H20X" with version "2016-11-26.x" matches the third row. A null deviceType
     * throws NullPointerException.
     */
    public boolean matches(String deviceType, String version) {
        boolean bFileOk = false;

        for (ModelEntry e : models) {
            if (deviceType.startsWith(e.model)) {
                if (version.startsWith(e.date)) {
                    bFileOk = true;
                    break;
                }
            }
        }
        return bFileOk;
    }

    public void addIfMatches(String deviceType, String version, String devMac) {
        if (matches(deviceType, version)) {
            add2(devMac);
        }
    }

    public boolean contains(String t) {
        return list.contains(t);
    }
}
