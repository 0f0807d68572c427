/*
 * Records a short video with the camera view and returns its path to the caller. initView
 * configures the view and attaches its listeners. A successful recording puts the path under
 * "RESULT_VALUE" with RESULT_OK and finishes, a camera error finishes with result code 103, and
 * the left control finishes with no result set.
 */
package com.telveno.coco.activity.common;

import android.content.Context;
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
import com.cjt2325.cameralibrary.listener.RecordStateListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

import java.io.File;

public class VideoCameraActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VideoCameraActivity.class);
    }

    JCameraView mJCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_camera);
        // initView must come first, because onResume and onPause call mJCameraView, which is null
        // until findView assigns it there.
        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {
        mJCameraView = findView(R.id.jcameraview);
        //设置视频保存路径
        mJCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "videoeditor" + File.separator + "small_video");

        mJCameraView.setMinDuration(3000);

        //设置只能录像或只能拍照或两种都可以
        mJCameraView.setFeatures(258);

        mJCameraView.setTip(getString(R.string.camera_shot_tip));
        mJCameraView.setRecordShortTip(getString(R.string.camera_shot_short));

        //设置视频质量
        mJCameraView.setMediaQuality(1200000);

        //JCameraView监听
        mJCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Log.d("CJT", "camera error");
                Intent intent = new Intent();
                // The caller receives code 103 instead of RESULT_OK, with an intent that carries
                // no extras.
                setResult(103, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
                // Only a toast is shown; the activity stays open and no result is set.
                Toast.makeText(VideoCameraActivity.this, "Need permissions to continue.", Toast.LENGTH_SHORT).show();
            }
        });

        //JCameraView监听
        mJCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {

                String path = "small_video";
                FileUtil.saveBitmap(path, bitmap);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {

                // The first frame is also saved, but what that call returns only appears in the
                // log; only url goes back to the caller.
                Log.d("CJT", "url:" + url + ", firstFrame:" + FileUtil.saveBitmap("small_video", firstFrame));
                // intent and exitAnim are not declared in this class, so they are inherited
                // fields; exitAnim is assigned before finish() so it already holds left_push_out
                // when the activity finishes.
                intent = new Intent();
                intent.putExtra("RESULT_VALUE", url);
                setResult(RESULT_OK, intent);
                exitAnim = R.anim.left_push_out;
                finish();
            }
        });

        mJCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        mJCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(VideoCameraActivity.this, "Right", Toast.LENGTH_SHORT).show();
            }
        });

        mJCameraView.setRecordStateListener(new RecordStateListener() {
            // All three record-state callbacks are empty, so start, end and cancel events have no
            // effect here.
            @Override
            public void recordEnd(long time) {
            }

            @Override
            public void recordStart() {
            }

            @Override
            public void recordCancel() {
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the camera view gets the same resume and pause calls as the activity.
        mJCameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mJCameraView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
