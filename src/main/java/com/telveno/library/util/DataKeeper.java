package com.telveno.library.util;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Folders where the app keeps its files. init must run once when the app starts.
 */
public class DataKeeper {
    private static final String TAG = "DataKeeper";

    /**
     * Folder of the pictures the app makes, such as cut photos; ends with a separator.
     */
    public static String imagePath;

    /**
     * Sets and creates the folders, on external storage when it is mounted and in the app's own
     * files otherwise. A null application is only logged and leaves the folders unset.
     */
    public static void init(Application application) {
        if (application == null) {
            Log.e(TAG, "init  application == null >> return;");
            return;
        }
        imagePath = createFolder(application, "image");
    }

    private static String createFolder(Context context, String name) {
        // getExternalFilesDir can return null even while storage is mounted, and then the internal
        // files folder is used.
        File root = CommonUtil.isExitsSdcard() ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        File folder = new File(root, name);
        // A failed mkdirs is only logged; the path is still returned.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "createFolder  mkdirs failed: " + folder);
        }
        // The trailing separator lets callers append a file name directly.
        return folder.getAbsolutePath() + File.separator;
    }
}
