package com.telveno.coco.interfaces;

/**
 * Marks the screen that follows an app update download; the application only keeps it.
 */
public interface DownLoadApkListener {
}
