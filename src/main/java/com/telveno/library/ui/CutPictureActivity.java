package com.telveno.library.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts the largest centred square out of a picture, scales it to the given size and saves it as
 * a JPEG file. Returns RESULT_OK with the new file's path as RESULT_PICTURE_PATH, or
 * RESULT_CANCELED when the picture cannot be read or saved. It has no screen of its own.
 */
public class CutPictureActivity extends BaseActivity {
    private static final String TAG = "CutPictureActivity";

    public static final String INTENT_ORIGINAL_PICTURE_PATH = "INTENT_ORIGINAL_PICTURE_PATH";
    public static final String INTENT_CUTTED_PICTURE_PATH = "INTENT_CUTTED_PICTURE_PATH";
    public static final String INTENT_CUTTED_PICTURE_NAME = "INTENT_CUTTED_PICTURE_NAME";
    public static final String INTENT_CUTTED_SIZE = "INTENT_CUTTED_SIZE";
    public static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";

    /**
     * @param originalPath the picture to cut
     * @param cuttedPath   the folder of the new file
     * @param cuttedName   the new file's name, without ".jpg"
     * @param cuttedSize   the width and height of the new picture in pixels
     */
    public static Intent createIntent(Context context, String originalPath, String cuttedPath,
                                      String cuttedName, int cuttedSize) {
        return new Intent(context, CutPictureActivity.class)
                .putExtra(INTENT_ORIGINAL_PICTURE_PATH, originalPath)
                .putExtra(INTENT_CUTTED_PICTURE_PATH, cuttedPath)
                .putExtra(INTENT_CUTTED_PICTURE_NAME, cuttedName)
                .putExtra(INTENT_CUTTED_SIZE, cuttedSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitAnim = R.anim.null_anim;
        // All work runs in onCreate on the main thread, and the activity finishes right after.
        String path = cut(getIntent().getStringExtra(INTENT_ORIGINAL_PICTURE_PATH),
                getIntent().getStringExtra(INTENT_CUTTED_PICTURE_PATH),
                getIntent().getStringExtra(INTENT_CUTTED_PICTURE_NAME),
                getIntent().getIntExtra(INTENT_CUTTED_SIZE, 0));
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH, path));
        }
        finish();
    }

    /**
     * @return the path of the saved picture, or null on failure
     */
    private static String cut(String originalPath, String cuttedPath, String cuttedName, int size) {
        // Any missing path or name, or a size of 0 or less, gives null.
        if (!StringUtil.isFilePath(originalPath) || StringUtil.isEmpty(cuttedPath)
                || StringUtil.isEmpty(cuttedName) || size <= 0) {
            Log.e(TAG, "cut  bad arguments >> return null;");
            return null;
        }
        Bitmap original = BitmapFactory.decodeFile(originalPath);
        if (original == null) {
            Log.e(TAG, "cut  original == null >> return null;");
            return null;
        }
        // For a 4000 x 3000 picture, side is 3000 and the square starts at x 500, y 0.
        int side = Math.min(original.getWidth(), original.getHeight());
        Bitmap square = Bitmap.createBitmap(original, (original.getWidth() - side) / 2,
                (original.getHeight() - side) / 2, side, side);
        // Scaled with filtering to exactly size x size, upward too when size is larger than side.
        Bitmap cutted = Bitmap.createScaledBitmap(square, size, size, true);

        File folder = new File(cuttedPath);
        // mkdirs also creates missing parent folders.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "cut  mkdirs failed >> return null;");
            return null;
        }
        // An existing file with this name is overwritten.
        File file = new File(folder, cuttedName + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!cutted.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                // The finally block still closes the stream on this early return.
                return null;
            }
        } catch (IOException e) {
            // Also catches FileNotFoundException when the file cannot be opened.
            Log.e(TAG, "cut  catch \n" + e.getMessage());
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
}
