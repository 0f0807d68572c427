// Stand-in for uCrop (com.yalantis.ucrop), which no registry serves: written from the app's callers.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Crops an image: of(source, destination) with an aspect ratio and options, then start opens
 * UCropActivity, which answers the request with RESULT_OK and the destination, read back by
 * getOutput.
 */
public final class UCrop {

    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "ucrop.AspectRatioY";
    static final String EXTRA_COMPRESSION_FORMAT = "ucrop.CompressionFormat";
    static final String EXTRA_COMPRESSION_QUALITY = "ucrop.CompressionQuality";
    static final String EXTRA_FREE_STYLE = "ucrop.FreeStyleCrop";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The crop's width to height, e.g. 1, 1 for a square. */
    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.getOptionBundle());
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The cropped image's uri in a RESULT_OK answer, or null. */
    public static Uri getOutput(Intent result) {
        // A null result gives null here; uCrop reads the extra straight off the intent and throws
        // on null.
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** How the crop is saved and how the crop screen looks. */
    public static class Options {

        private final android.os.Bundle bundle = new android.os.Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        /** 0 to 100. */
        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        /**
         * UCropActivity here reads none of the look settings below, where uCrop applies them.
         */
        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("ucrop.HideBottomControls", hide);
        }

        /** When on, the aspect ratio is not kept. */
        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean(EXTRA_FREE_STYLE, enabled);
        }

        public void setToolbarColor(int color) {
            bundle.putInt("ucrop.ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("ucrop.StatusBarColor", color);
        }

        android.os.Bundle getOptionBundle() {
            return bundle;
        }
    }
}
