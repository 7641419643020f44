/*
 * Stores an image file path per preset number, with calls to remove, set, update and read it.
 */
package app.preset.api;

public interface PresetImageStore {
    boolean removePath(int i);

    boolean setPath(int i, String str);

    boolean updatePath(int i, String str);

    String getPath(int i);
}
