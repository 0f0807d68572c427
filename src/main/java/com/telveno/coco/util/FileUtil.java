package com.telveno.coco.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.telveno.coco.application.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Files of the feed and avatar uploads: their media type, video thumbnails and JPEG files made
 * from bitmaps.
 */
public class FileUtil {

    /**
     * Largest size sizeCompress aims at.
     */
    private static final int MAX_UPLOAD_BYTES = 200 * 1024;

    /**
     * The media type from the file's extension, for example "video/mp4" for "a/clip.MP4";
     * "application/octet-stream" when the extension is unknown.
     */
    public static String getMimeType(String path) {
        String type = null;
        // A dot only in a folder name gives an "extension" such as "b/clip", which matches no
        // type.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0) {
            // The extension table is keyed in lower case, so "MP4" is lowered first; Locale.US
            // keeps "I" from becoming a dotless i under Turkish.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * A small thumbnail of the video at path, or null when it cannot be read.
     */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Writes bitmap as a JPEG to a new file in the app's cache folder and returns it, or null when
     * it cannot be written.
     */
    public static File bitmapToFile(Bitmap bitmap) {
        File file = new File(ApplicationController.getInstance().getContext().getCacheDir(),
                "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            LogUtil.getInstance().e("bitmapToFile failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes bitmap to file as a JPEG, lowering the quality in steps of 10 (down to 10) until it
     * fits in 200 KB.
     */
    public static void sizeCompress(Bitmap bitmap, File file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Qualities tried are 100, 90, down to 10; if even 10 stays over 200 KB, those bytes are
        // written anyway.
        while (bytes.size() > MAX_UPLOAD_BYTES && quality > 10) {
            quality -= 10;
            // Without reset the next JPEG would be appended to the last one and size would count
            // both.
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        // The file is opened only once the final bytes are known; a failure is logged, not thrown,
        // so callers cannot tell.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            LogUtil.getInstance().e("sizeCompress failed: " + e.getMessage());
        }
    }
}
