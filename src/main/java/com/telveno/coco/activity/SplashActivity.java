/*
 * Splash screen that waits half a second, then opens the main tab screen if the application
 * controller holds a session id, or the login screen otherwise, and closes itself.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telveno.coco.application.ApplicationController;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler posts to the main thread's looper, so run executes on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Logged-in users go straight to the main screen, others to login
                Intent intent = ApplicationController.getInstance().getSessionId() != null
                        ? MainTabActivity.createIntent(SplashActivity.this)
                        : LoginActivity.createIntent(SplashActivity.this);
                startActivity(intent);
                // Finishing takes the splash off the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
        }, 500L);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
