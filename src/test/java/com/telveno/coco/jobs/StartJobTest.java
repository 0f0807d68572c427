/*
 * Checks that starting PhoneStartApplication under CocoTestRunner sets up every singleton and
 * service the app reads, and then that SplashActivity chooses its next screen by whether a session
 * id is saved. splashRoutesTo builds a new splash for each check, lets main-looper time pass and
 * reads the intent the splash started. The test logs out and then saves a session, and tearDown
 * logs out again so the saved id does not stay behind.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.activity.SplashActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.application.MyApplication;
import com.telveno.coco.common.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** The application's start chain, and the splash screen's routing by the kept session. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class StartJobTest {

    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    private static Intent splashRoutesTo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs only the tasks due within 600 ms of looper time, so a splash delay longer than that
        // leaves the activity unfinished and fails the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        // Returns the first intent the splash started and takes it off the queue, so each new
        // splash is read on its own.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void applicationStartsWholeChainAndSplashRoutesBySession() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Runs the tasks that application start posted to the main looper, before any singleton is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app, MyApplication.getInstance());
        assertEquals(app, ApplicationController.getInstance());
        assertNotNull(app.getDaoSession());
        assertNotNull(app.getNotificationSetting());
        assertNotNull(app.getScanDevice());
        assertNotNull(Controller.getUserService());
        // The field is private and static, so it is read by reflection with a null receiver;
        // renaming it makes getDeclaredField throw and fails the test.
        Field service = MainApplication.class.getDeclaredField("mKCTBluetoothService");
        service.setAccessible(true);
        assertNotNull(service.get(null));

        // Clears any session first, so the first route depends only on there being none.
        app.logout();
        assertEquals(LoginActivity.class.getName(), splashRoutesTo().getComponent().getClassName());

        app.saveSessionId("kept-session");
        assertEquals(MainTabActivity.class.getName(), splashRoutesTo().getComponent().getClassName());
    }
}
