/*
 * Checks that the system property named by SERVER_PROPERTY overrides the region-based addresses of
 * CalvofenEnvironmentHolder. A holder built before the property was set still switches, so the
 * property is not fixed at construction. The property is process-wide, so each test clears it
 * first and puts back the run's value afterwards.
 */
package com.calvofen.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The one setting that points the SDK at another server, such as one on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalvofenEnvironmentHolderTest {

    // the run's own setting (CocoTestRunner points it at its conference server), put back after the test
    private final String runServer = System.getProperty(CalvofenEnvironmentHolder.SERVER_PROPERTY);

    @Before
    public void unset() {
        // Cleared so that the first assertion sees the region-based address rather than the run's
        // override.
        System.clearProperty(CalvofenEnvironmentHolder.SERVER_PROPERTY);
    }

    @After
    public void restore() {
        // Cleared rather than set, because System.setProperty throws NullPointerException for a
        // null value.
        if (null == runServer) System.clearProperty(CalvofenEnvironmentHolder.SERVER_PROPERTY);
        else System.setProperty(CalvofenEnvironmentHolder.SERVER_PROPERTY, runServer);
    }

    @Test
    public void theServerSettingMovesEveryAddressOntoThatServer() {
        CalvofenEnvironmentHolder holder = new CalvofenEnvironmentHolder(RuntimeEnvironment.getApplication());
        holder.setRegion("eu");
        assertTrue(holder.getServerUrl().startsWith("https://session.eu.calvofen.com"));

        System.setProperty(CalvofenEnvironmentHolder.SERVER_PROPERTY, "http://localhost:8080/");

        assertEquals("http://localhost:8080/", holder.getServerUrl());
        assertEquals("http://localhost:8080/", holder.getTelemetryServerUrl());
        assertEquals("ws://localhost:8080" + holder.getSocketUrlSuffixOnly(), holder.getSocketUrl());
        assertTrue(holder.getManifestUrl().startsWith("http://localhost:8080/"));
    }
}
