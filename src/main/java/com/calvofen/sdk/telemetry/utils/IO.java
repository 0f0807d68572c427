/*
 * Static file helpers used by the telemetry. A file name is built from a folder, a name and an
 * extension, text is written and read back as UTF-8, and files are checked or deleted. Read and
 * write catch IOException and log it under the class's simple name along with the file path.
 */
package com.calvofen.sdk.telemetry.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers of the telemetry; they report a failure by their result (false or null) instead of
 * throwing.
 */
public class IO {

    private static final String TAG = IO.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The private constructor means only the static helpers are used.
     */
    private IO() {
    }

    /**
     * The file "name.extension" in the folder.
     */
    @NonNull
    public static File file(@NonNull File folder, @NonNull String name, @NonNull String extension) {
        return new File(folder, name + "." + extension);
    }

    public static boolean writeToFile(@NonNull File file, @NonNull String data, boolean append) {
        // When append is false the file is truncated first; when true the data is added at its
        // end. try-with-resources closes the stream even when write throws.
        try (OutputStream output = new FileOutputStream(file, append)) {
            output.write(data.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeToFile: " + file, e);
            return false;
        }
    }

    @Nullable
    public static String readFile(@NonNull File file) {
        if (!file.exists()) return null;
        try (InputStream input = new FileInputStream(file)) {
            // The buffer is sized from the file's length when reading starts, and the loop repeats
            // because one read may return fewer bytes than asked.
            byte[] content = new byte[(int) file.length()];
            int read = 0;
            while (read < content.length) {
                int count = input.read(content, read, content.length - read);
                // A negative count means end of stream: if the file shrank meanwhile, only the
                // bytes read so far are decoded.
                if (count < 0) break;
                read += count;
            }
            return new String(content, 0, read, UTF8);
        } catch (IOException e) {
            Log.e(TAG, "readFile: " + file, e);
            return null;
        }
    }

    public static boolean deleteFile(@NonNull File file) {
        // A missing file gives false without attempting the delete.
        return file.exists() && file.delete();
    }

    public static boolean existsFile(@NonNull File file) {
        return file.exists();
    }
}
