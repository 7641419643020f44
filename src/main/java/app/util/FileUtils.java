package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Size of the file in bytes, 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * Bytes of all files under the folder.
     */
    public static long getFolderSize(String path) {
        return path == null ? 0 : folderSize(new File(path));
    }

    private static long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * A size for display, e.g. 1536 in unit 0 (bytes) gives "1.50KB", 2048 in unit 2 (MB) gives
     * "2.00GB".
     */
    public static String formatSize(long value, int unit) {
        double size = value;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f%s", size, UNITS[unit]);
    }

    public static boolean copyFile(String src, String dst) {
        File dstFile = new File(dst);
        File dir = dstFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static void deletePath(String path) {
        if (path != null) {
            deleteFiles(new File(path));
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    /**
     * Makes sure the file and its folder exist.
     */
    public static boolean ensureFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Makes the folder of a file about to be written and gives the path back.
     */
    public static String resolvePath(String path) {
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static byte[] readBytes(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return data;
    }

    public static void writeString(String path, String text) throws IOException {
        resolvePath(path);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
