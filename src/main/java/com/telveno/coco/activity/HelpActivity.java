/*
 * Displays the static help layout and wires its top bar so that the left button goes back, while
 * the other top-bar buttons do nothing.
 */
package com.telveno.coco.activity;

import android.os.Bundle;

import com.telveno.coco.common.R;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;

public class HelpActivity extends BaseActivity implements TopBarView.TopBarListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        // The listener can only be attached after setContentView, because findViewById finds
        // nothing before the layout is set.
        TopBarView tbv = findViewById(R.id.topbar);
        tbv.setTopBarListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void subClick() {

    }
}
