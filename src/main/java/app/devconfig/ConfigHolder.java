package app.devconfig;

/**
 * A plain holder of three public groups. Fields left unset keep Java defaults: 0, false, or null.
 */
public class ConfigHolder {

    public Options options;
    public Range range;
    public Settings2 settings;

    public static class Settings2 {
        public int primary;
        public int secondary;
        public int count;
        public boolean enabled;
        public int level;
        public boolean active;

    }

    public static class Range {
        public int min;
        public int max;
        public boolean enabled;

    }

    public static class Options {
        public int index;
        public boolean visible;
        public int timeout;
        public boolean locked;

    }

}
