package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.service.ForegroundInnerService;
import com.telveno.coco.service.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The keep-alive services and the boot receiver, as the system starts them. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class KeepAliveJobTest {

    @Test
    public void foregroundServiceKeepsTheAppInFrontAndStartsPush() {
        Application app = RuntimeEnvironment.getApplication();
        // On boot nothing is started: the receiver only logs.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Checked first, so the empty result after the broadcast cannot come from no receiver
        // catching it.
        assertTrue("the boot receiver is registered", shadowOf(app).hasReceiverForIntent(boot));
        // Drained before the broadcast, so the null check below sees only what the boot receiver
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the application started for itself
        }
        app.sendBroadcast(boot);
        // The broadcast is delivered through the main looper and does not reach the receiver until
        // it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // ForegroundService goes to the foreground on its "channel" and starts the push client.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        assertEquals(ForegroundService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("channel", n.getChannelId());
        // The notification names "channel", and this checks that the channel itself was created on
        // the manager.
        assertNotNull(((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotificationChannel("channel"));
        // Depends on the "ServiceManager" log tag and a message containing "started". Renaming
        // either breaks this check.
        assertTrue("push client started", ShadowLog.getLogsForTag("ServiceManager").stream()
                .anyMatch(l -> l.msg.contains("started")));

        // Raising the priority binds AssistService: both go to the foreground under the process id,
        // and AssistService leaves it again.
        service.setForeground();
        // Lets the binding and the work it posts run before the notification is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After setForeground the notification id is the process id, not NOTIFICATION_ID.
        assertEquals(android.os.Process.myPid(), shadowOf(service).getLastForegroundNotificationId());
        assertEquals("CoCo notification", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // ForegroundInnerService posts under the same id and stops itself at once.
        ForegroundInnerService inner = Robolectric.buildService(ForegroundInnerService.class).create().get();
        // onCreate alone must both stop the service and drop its foreground state.
        assertTrue(shadowOf(inner).isStoppedBySelf());
        assertTrue(shadowOf(inner).isForegroundStopped());
    }
}
