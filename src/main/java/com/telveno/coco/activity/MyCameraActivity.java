/*
 * Hosts a JCameraView limited to still capture and turns its callbacks into an activity result. A
 * captured bitmap is written to a file whose path goes back to the caller, and a camera error
 * finishes the screen with code 103. The activity forwards its onResume and onPause to the view so
 * that the camera follows its lifecycle. Listeners are attached in initEvent after initView has
 * found and configured the view.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one photo. The photo is saved as a JPEG in the app's pictures folder and its file path is
 * returned in the "path" extra with RESULT_OK (FeedAddActivity, FaceActivity). Closing the camera
 * returns no result.
 */
public class MyCameraActivity extends BaseActivity {
    private static final String TAG = "MyCameraActivity";
    /**
     * The camera view's feature value for taking photos only.
     */
    private static final int FEATURE_ONLY_CAPTURE = 257;

    private JCameraView mJCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_camera);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mJCameraView = findView(R.id.jcameraview_my_camera);
        mJCameraView.setFeatures(FEATURE_ONLY_CAPTURE);
        mJCameraView.setTip(getString(R.string.my_camera_tip));
    }

    @Override
    public void initEvent() {
        mJCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                Log.d(TAG, "camera error");
                // Result code 103 tells the caller the camera failed, as VideoCameraActivity does.
                setResult(103, new Intent());
                finish();
            }

            @Override
            public void AudioPermissionError() {
                // Only a toast is shown; the screen stays open.
                Toast.makeText(MyCameraActivity.this, "Need permissions to continue.", Toast.LENGTH_SHORT).show();
            }
        });
        mJCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                String path = savePhoto(bitmap);
                // When saving fails, the screen stays open so the user can take the photo again.
                if (path == null) {
                    showShortToast(R.string.request_failed);
                    return;
                }
                intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // Recording is switched off by FEATURE_ONLY_CAPTURE; a clip is not a photo, so it
                // is not returned.
                Log.d(TAG, "recording ignored: " + url);
            }
        });
        mJCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });
    }

    /**
     * Saves the photo as IMG_yyyyMMdd_HHmmss.jpg in the app's pictures folder.
     *
     * @return the file's path, or null when it cannot be written
     */
    private String savePhoto(Bitmap bitmap) {
        // getExternalFilesDir returns null when shared storage is unavailable; the photo then goes
        // to a pictures subfolder of internal storage.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "pictures");
        }
        // An existing folder passes the first check; otherwise mkdirs must succeed or no path is
        // returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Locale.ENGLISH keeps the digits in the name ASCII whatever the device locale is.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without this forwarding the camera would not resume with the activity.
        mJCameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera to the view while the activity is paused.
        mJCameraView.onPause();
    }
}
