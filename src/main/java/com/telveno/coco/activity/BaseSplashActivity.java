/*
 * Splash-screen base activity: on creation it asks the shared application controller to open its
 * BLE service, it offers a one-shot first-launch check kept in private shared preferences, and it
 * fades out on finish.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

public class BaseSplashActivity extends BaseActivity {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once for each splash instance created.
        ApplicationController.getInstance().openBleService();
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
        // A missing key defaults to true, meaning no launch has been recorded yet.
        boolean isFirstStart = preferences.getBoolean("FIRST_START", true);
        if (isFirstStart) {
            // Stores false, so only the first call ever returns true; any later call, even in the
            // same launch, returns false.
            preferences.edit().putBoolean("FIRST_START", false).apply();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the fade and hold animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
}
