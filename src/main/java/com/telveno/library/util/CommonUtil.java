package com.telveno.library.util;

import android.os.Environment;

public class CommonUtil {

    /**
     * @return true when the external storage (SD card) is mounted and can be written
     */
    public static boolean isExitsSdcard() {
        // A read-only mount (MEDIA_MOUNTED_READ_ONLY) gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
