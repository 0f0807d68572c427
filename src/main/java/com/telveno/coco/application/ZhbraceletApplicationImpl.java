/*
 * Adapts the bracelet SDK's application base class to IZhbraceletApplicationListener. Each
 * listener method runs the matching superclass lifecycle step, so a host object can drive that
 * base class's attach, create and configuration handling itself.
 */
package com.telveno.coco.application;

import android.content.Context;
import android.content.res.Configuration;

import com.melrenia.zhbraceletsdk.application.ZhbraceletApplication;

public class ZhbraceletApplicationImpl extends ZhbraceletApplication implements IZhbraceletApplicationListener {

    @Override
    public void onZhbraceletAttachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onZhbraceletCreate() {
        super.onCreate();
    }

    @Override
    public void onZhbraceletConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
