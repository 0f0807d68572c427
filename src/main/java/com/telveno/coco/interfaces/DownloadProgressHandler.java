package com.telveno.coco.interfaces;

import com.telveno.coco.model.DownloadInfo;

/**
 * Receives the state of a download from HttpManager.download, on its network thread.
 * what is 0 when the file is complete, 1 for progress and 2 for a failure (the exception is in
 * the DownloadInfo).
 */
public interface DownloadProgressHandler {
    /**
     * This runs off the main thread, so any view update must be posted to it.
     */
    void sendMessage(int what, DownloadInfo downloadInfo);
}
