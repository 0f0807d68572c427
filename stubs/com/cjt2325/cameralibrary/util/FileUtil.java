// Stand-in for CameraLibrary (com.cjt2325.cameralibrary), which no registry serves: written from the app's callers.
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Saves the bitmap as a JPEG named picture_<time>.jpg in the folder of that name on external
     * storage, and returns its path; "" when it cannot be saved.
     */
    public static String saveBitmap(String dir, Bitmap b) {
        if (b == null) return "";
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.isDirectory() && !folder.mkdirs()) return "";
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
