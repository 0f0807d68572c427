// Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: written from the app's callers.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks photos from the image files on this device: builder().set...().start(activity) opens
 * PhotoPickerActivity, which answers REQUEST_CODE with RESULT_OK and the chosen paths under
 * KEY_SELECTED_PHOTOS.
 */
public final class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_CROP = "CROP";
    static final String EXTRA_CROP_X = "CROP_X";
    static final String EXTRA_CROP_Y = "CROP_Y";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    private PhotoPicker() {
    }

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    /** The settings of one pick. */
    public static class PhotoPickerBuilder {

        private final Intent intent = new Intent();

        /** At most this many photos may be chosen. */
        public PhotoPickerBuilder setPhotoCount(int count) {
            intent.putExtra(EXTRA_MAX_COUNT, count);
            return this;
        }

        /** Cut the chosen photo to the crop ratio before answering. */
        public PhotoPickerBuilder setCrop(boolean crop) {
            intent.putExtra(EXTRA_CROP, crop);
            return this;
        }

        public PhotoPickerBuilder setCropXY(int x, int y) {
            intent.putExtra(EXTRA_CROP_X, x);
            intent.putExtra(EXTRA_CROP_Y, y);
            return this;
        }

        /** Offer a first entry that takes a new picture. */
        public PhotoPickerBuilder setShowCamera(boolean show) {
            intent.putExtra(EXTRA_SHOW_CAMERA, show);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean show) {
            intent.putExtra(EXTRA_SHOW_GIF, show);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            // PhotoPickerActivity never reads this, so there is no full-screen preview, which
            // PhotoPicker opens on a tapped photo when preview is on.
            intent.putExtra(EXTRA_PREVIEW_ENABLED, enabled);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
