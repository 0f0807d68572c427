/*
 * Immutable record of one custom clock dial: its id, display name, file path, pixel size, file
 * size and whether it is round, with a one-line toString for logs.
 */
package com.valbelia.bluetooth.bean;

import android.support.annotation.NonNull;

public class CustomClockDialItem {

    public final int dialId;
    public final String name;
    public final String filePath;
    public final int width;
    public final int height;
    public final long dialFileSize;
    public final boolean isCircle;

    public CustomClockDialItem(int dialId, String name, String filePath, int width, int height, long dialFileSize, boolean isCircle) {
        this.dialId = dialId;
        this.name = name;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.dialFileSize = dialFileSize;
        this.isCircle = isCircle;
    }

    @Override
    @NonNull
    public String toString() {
        // filePath is printed last, without a label.
        return "dialId=" + dialId
                + " name=" + name
                + " WxH=" + width + "x" + height
                + " dialFileSize=" + dialFileSize
                + " isCircle=" + isCircle
                + " " + filePath;
    }
}
