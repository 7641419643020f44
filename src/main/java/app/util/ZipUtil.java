/*
 * Writes a file or folder tree into a zip archive. zipFolder opens the archive and passes the
 * source to addToZip, which recurses through folders and copies each regular file into its own
 * entry.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Entries are named by their path from the source's parent. Zipping /a/logs containing x.txt
     * and sub/x.txt gives entries "logs/x.txt" and "logs/sub/x.txt".
     */
    public static void zipFolder(String srcFileString, String zipFileString) throws Exception {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
        try {
            File zipFile = new File(srcFileString);

            addToZip(zipFile.getParent() + File.separator, zipFile.getName(), outZip);

            // finish writes the archive's trailing directory before close. close runs even if
            // adding fails, but the archive is then incomplete.
            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    public static void addToZip(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws Exception {
        if (zipOutputSteam == null)
            return;
        // A path that is neither a file nor a listable folder, such as a missing source, adds
        // nothing, so the archive comes out empty.
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                // Contents are copied in 4 KB chunks, and the input is closed even if copying
                // fails.
                zipOutputSteam.putNextEntry(zipEntry);

                int len;
                byte[] buffer = new byte[4096];

                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
            } finally {
                inputStream.close();
            }

            zipOutputSteam.closeEntry();
        } else {
            String fileList[] = file.list();
            if (fileList == null)
                return;
            // An empty folder gets its own entry ending in a separator so that it survives in the
            // archive. Folders with children get no entry of their own.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {
                // The folder stays the same, so the child's path below it becomes the entry name.
                addToZip(folderString, fileString + "/" + fileList[i], zipOutputSteam);
            }
        }
    }

}
