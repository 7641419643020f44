package app.gallery.thumbs;

/**
 * Gives the image file to decode for a file the grid cannot decode itself.
 */
public interface FileResolver {
    String resolve(String path);
}
