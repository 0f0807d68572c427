/*
 * Concrete application that completes MainApplication with intents for the main tab screen, a
 * fixed application id and a static instance getter.
 */
package com.telveno.coco.application;

import android.content.Context;
import android.content.Intent;

import com.telveno.coco.activity.MainTabActivity;

public class MyApplication extends MainApplication implements IApplicationController  {

    /**
     * Assigned only after super.onCreate returns, so getInstance yields null to anything that runs
     * during MainApplication.onCreate.
     */
    private static MyApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Re-applies the static mobile flag's default of true each time the application is
        // created.
        setMobile(true);
    }

    @Override
    public Intent createMainTabIntent() {
        Intent i = new Intent();
        i.setClass(this, MainTabActivity.class);
        return i;
    }

    @Override
    public Intent createMainTabIntent(int tabPosition) {
        Intent i = new Intent();
        // The requested tab travels as the TAB_POSITION extra; the no-argument variant adds no
        // extra.
        i.putExtra("TAB_POSITION", tabPosition);
        i.setClass(this, MainTabActivity.class);
        return i;
    }

    @Override
    public Intent createMainTabIntent(Context context) {
        return MainTabActivity.createIntent(context);
    }

    @Override
    public Intent createMainTabIntent2(Context context) {
        return new Intent(context, MainTabActivity.class);
    }

    @Override
    public String getMainTabActivityClassname() {
        return MainTabActivity.class.getName();
    }

    @Override
    public Intent createMainTabIntent(Context context, Boolean isShowMainTip) {
        return MainTabActivity.createIntent(context, isShowMainTip);
    }
    @Override
    public int getCurrentTabPosition() {
        // Reads MainTabActivity's static field directly, so the value is whatever that class last
        // stored.
        return MainTabActivity.currentTabPosition;
    }
    @Override
    public String getApplicationId() {

        return "com.telveno.coco";
    }



}
