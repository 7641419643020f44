// Stand-in for the device SDK's RecelveFile: a received file, by name, path and size.
package com.lib.sdk;

public class RecelveFile {
    public String fileName;
    public String filePath;
    public long fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
