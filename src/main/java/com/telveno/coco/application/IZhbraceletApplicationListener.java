/*
 * Delegate lifecycle hooks that ApplicationImpl calls after running the matching framework method
 * itself.
 */
package com.telveno.coco.application;

import android.content.Context;
import android.content.res.Configuration;

public interface IZhbraceletApplicationListener {
     void onZhbraceletAttachBaseContext(Context base);
     void onZhbraceletCreate();
     void onZhbraceletConfigurationChanged(Configuration newConfig);

}
