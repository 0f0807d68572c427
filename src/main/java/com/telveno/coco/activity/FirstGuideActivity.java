/*
 * Shows the first-run guide and moves on to gender selection when next is tapped; it closes itself
 * once that screen returns RESULT_OK.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

public class FirstGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {

    }

    public void next(View view) {
        toActivity(new Intent(this, FirstLoginGenderActivity.class),1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the guide open so the user can step forward again.
        if(resultCode == RESULT_OK){
            finish();
        }
    }
}
