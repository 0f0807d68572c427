/*
 * Checks that ZhbraceletApplicationImpl, given a base context and then created, binds the bracelet
 * service and exposes it along with its notification setting and scanner. Robolectric is set up to
 * hand back the binder of a service instance built in the test, so the connection callback
 * receives that binder and the instance can be compared by identity.
 */
package com.telveno.coco.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The bracelet SDK's application as ApplicationImpl drives it: once created it holds the
 * notification settings, the scanner and the bound bracelet service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhbraceletApplicationImplTest {

    @Test
    public void createBindsTheBraceletService() {
        Application app = RuntimeEnvironment.getApplication();
        ZhBraceletService service = Robolectric.buildService(ZhBraceletService.class).create().get();
        // Without this mapping the shadow application would not give this service's binder to the
        // bind, and the assertSame below could not match the instance built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ZhBraceletService.class), service.onBind(null));
        ZhbraceletApplicationImpl sdk = new ZhbraceletApplicationImpl();

        // The base context is supplied before create, in the same order the application lifecycle
        // uses.
        sdk.onZhbraceletAttachBaseContext(app);
        sdk.onZhbraceletCreate();
        // The service connection callback is posted to the main looper, so idling runs it and the
        // service field is set before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(service, sdk.getZhBraceletService());
        assertNotNull(sdk.getNotificationSetting());
        assertNotNull(sdk.getScanDevice());
    }
}
