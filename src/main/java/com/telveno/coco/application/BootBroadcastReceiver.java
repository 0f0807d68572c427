/*
 * Receives a broadcast and only writes an informational log line; it starts nothing and reads
 * neither the context nor the intent.
 */
package com.telveno.coco.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telveno.library.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BOOOOOOOT","START NOTIFICATION============================================================================================");
    }
}
