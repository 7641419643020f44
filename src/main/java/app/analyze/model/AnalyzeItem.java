/*
 * Plain holder for one analysis option: its type, index, display label, level and on/off flag.
 */
package app.analyze.model;

public class AnalyzeItem {
    public int type;
    public int index;
    public String label;
    public boolean enabled;
    public int level;

    /**
     * enabled is not set here, so a new item starts disabled until setEnabled(true).
     */
    public AnalyzeItem(int type, int index, String label, int level) {
        this.type = type;
        this.index = index;
        this.label = label;
        this.level = level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }
}
