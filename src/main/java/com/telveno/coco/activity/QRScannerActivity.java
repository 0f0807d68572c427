/*
 * Scans QR codes with the back camera and returns the decoded text to the caller as the "result"
 * extra with RESULT_OK. While the camera runs, a line view slides down over the scan area in an
 * endless loop. onPause stops the camera and removes the animation, and onResume restarts both.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.telveno.coco.common.R;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;

public class QRScannerActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView qrView;
    private View animLineView;
    private TranslateAnimation scanAnimation;
    /**
     * The last decoded text. A repeated read of the same text returns early, so a code seen again
     * does not set the result or call finish a second time.
     */
    String lastResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        qrView = findViewById(R.id.qr_view);
        animLineView = findViewById(R.id.view_scan_line);
    }

    @Override
    public void initData() {

        qrView.setAutofocusInterval(2000L);
        qrView.setOnQRCodeReadListener(this);
        qrView.setBackCamera();
        qrView.startCamera();

        // The line moves from its own position straight down by 298dp converted to pixels. It
        // takes 1800 ms per pass, the repeat count of -1 loops it forever, and RESTART jumps it
        // back to the top each cycle.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, Utils.dp2px(298));
        animation.setDuration(1800);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        animLineView.startAnimation(animation);
        // Kept so that onResume can start it again after onPause has cleared it from the view.
        scanAnimation = animation;
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        qrView.startCamera();
        // The null check stops a running animation from restarting, for example on the first
        // resume right after initData has already started it.
        if (scanAnimation != null && animLineView.getAnimation() == null) {
            animLineView.startAnimation(scanAnimation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrView.stopCamera();
        animLineView.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        qrView.onDetachedFromWindow();
        super.onDestroy();
    }

    public void back(View view){
        this.onBackPressed();
    }


    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        if(text.equals(lastResult)){return;}
        lastResult = text;
        Intent intent = new Intent();
        intent.putExtra("result",lastResult);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Closes without setting a result, so the caller gets the default RESULT_CANCELED.
     */
    public void bluetooth(View view){
        finish();
    }
}
