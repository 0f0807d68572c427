/*
 * Opens a FirewareUpdateFragment inside the settings-style base screen and hands it the caller's
 * "data" bundle as its arguments.
 */
package com.telveno.coco.activity;

import android.os.Bundle;

import com.telveno.coco.fragment.setting.FirewareUpdateFragment;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseSettingActivity;

public class FirstLoginUpdateActivity extends BaseSettingActivity implements TopBarView.TopBarListener {

    @Override
    public void initEvent() {
        super.initEvent();

        FirewareUpdateFragment firewareUpdateFragment = new FirewareUpdateFragment();
        // getBundleExtra returns null when no "data" extra was sent.
        Bundle bundle = getIntent().getBundleExtra("data");
        firewareUpdateFragment.setArguments(bundle);

        jump2Next(firewareUpdateFragment);
    }
}
