package app.gallery.thumbs;

/**
 * One picture of the grid: its file, its place in time and the caller's data.
 */
public class ImageItem {
    public int dayKey;
    public long timestamp;
    public String path;
    public Object data;
    public ImageGridAdapter.DateSection section;
}
