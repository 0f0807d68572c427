package com.telveno.coco.model;

import java.io.File;

/**
 * State of one file download, filled in by HttpManager.download and handed with each progress,
 * finish or failure message.
 */
public class DownloadInfo {

    /**
     * The file is complete only once the finish message (what 0) arrives.
     */
    private File file;
    /**
     * Total length in bytes as the server reports it; -1 when unknown.
     */
    private long fileSize;
    /**
     * With fileSize known, 512000 of 2048000 bytes is 25 percent; when fileSize is -1, no percent
     * follows.
     */
    private long currentSize;
    /**
     * Whole percent, 0 to 100.
     */
    private int progress;
    /**
     * Bytes per second.
     */
    private long speed;
    /**
     * Set only when the download failed.
     */
    private Exception errorMsg;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public Exception getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(Exception errorMsg) {
        this.errorMsg = errorMsg;
    }
}
