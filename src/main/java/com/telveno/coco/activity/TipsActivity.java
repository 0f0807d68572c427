/*
 * Shows the tips layout as a plain screen opened through createIntent. Beyond the base activity,
 * its only behaviour is that the return action finishes it; the click, long-click, bottom-drag and
 * HTTP callbacks take no action.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;

public class TipsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {

    private final static String TAG = "TipsActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, TipsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        // Unlike the other setup screens, views are initialised before data here; all three steps
        // have empty bodies.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so other handling of that press can
        // still run.
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReturnClick(View v) {
        // Closes the screen on the return action without setting a result.
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onDragBottom(boolean isBottom) {

    }

    @Override
    public void onHttpResponse(int flag, String response, Exception error) {
    }
}
