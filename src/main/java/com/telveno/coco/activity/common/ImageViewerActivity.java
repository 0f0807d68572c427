/*
 * Displays one image full screen. The source string comes in the launching intent under the
 * "IMAGE_SRC" key, is read in onCreate, and is passed to GlideUtil, which loads it into the
 * drag-zoom image view found in initView.
 */
package com.telveno.coco.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telveno.coco.common.R;
import com.telveno.coco.util.GlideUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;

public class ImageViewerActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
    private static final String TAG = "ImageViewerActivity";

    /**
     * Stays null when the activity is started through the one-argument createIntent, since no
     * extra is put; that null is then passed straight to GlideUtil.load.
     */
    private String src = null;
    private BaseDragZoomImageView dzivImage;

    public static Intent createIntent(Context context) {
        return new Intent(context, ImageViewerActivity.class);
    }

    /**
     * Stores src under "IMAGE_SRC", the same key onCreate reads back, so both literals must change
     * together.
     */
    public static Intent createIntent(Context context, String src) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("IMAGE_SRC", src);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viwer);

        src = getIntent().getStringExtra("IMAGE_SRC");
        // initView must run before initData, because initData loads into dzivImage, which is null
        // until findView assigns it.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        dzivImage = findView(R.id.dziv_img_viewer);
    }

    @Override
    public void initData() {
        GlideUtil.load(context, src, dzivImage);
    }

    @Override
    public void initEvent() {}

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDragBottom(boolean bottom) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onHttpResponse(int event, String result, Exception ex) {
        switch (event) {
            case 0:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returning from the title bar just finishes the activity, with no result set.
     */
    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }
}
