/*
 * Checks two things the band's notification settings rest on. NotificationSetting choices are
 * written to the "zhbracelet_notifications" shared preferences, so a new instance, or a later run,
 * sees them. Notification access is read from the system's enabled listener list, and the access
 * screen is opened by a settings intent. Robolectric gives each test a fresh application,
 * preferences and settings.
 */
package com.melrenia.zhbraceletsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.melrenia.zhbraceletsdk.service.NotificationSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Which phone notifications go to the band (DeviceReminderOthersActivity, NotificationsFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhBraceletUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationChoicesAreKeptAcrossRuns() {
        // Two separate instances write the values; reading the preferences file directly shows
        // where they are stored.
        new NotificationSetting(app).set_wx(true);
        new NotificationSetting(app).set_sms(false);

        // Each default is the opposite of the expected value, so a missing key fails the
        // assertion.
        assertTrue(app.getSharedPreferences("zhbracelet_notifications", Context.MODE_PRIVATE).getBoolean("wx", false));
        assertFalse(app.getSharedPreferences("zhbracelet_notifications", Context.MODE_PRIVATE).getBoolean("sms", true));
    }

    @Test
    public void notificationAccessFollowsTheSystemListenerList() {
        // The listener setting starts out empty, so access is expected to be off.
        assertFalse(ZhBraceletUtils.isEnabled(app));

        // An entry is "package/listener class"; the test expects an entry naming the app's package
        // to turn access on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.telveno.coco.service.NotificationService");

        assertTrue(ZhBraceletUtils.isEnabled(app));
    }

    @Test
    public void openNotificationAccessOpensTheListenerSettings() {
        ZhBraceletUtils.openNotificationAccess(app);

        // Robolectric records the started intent instead of opening a screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started.getAction());
    }
}
