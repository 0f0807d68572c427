/*
 * Proxy lifecycle hooks for attach, create and configuration change, implemented by
 * ApplicationImpl.
 */
package com.telveno.coco.application;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
     void onProxyAttachBaseContext(Context base);
     void onProxyCreate();
     void onProxyConfigurationChanged(Configuration newConfig);
}
