package com.telveno.coco;

import com.telveno.library.util.SettingUtil;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;

import standin.backend.BackendServer;
import standin.conference.ConferenceServer;

/**
 * Robolectric, with the stand-in servers of stubs/ started once for the whole run and the app's
 * server setting pointed at them before any app class reads it. The stand-ins' classes are shared
 * with the test sandbox, so a test reaches the very server the app talks to through
 * {@link #backend()}.
 */
public class CocoTestRunner extends RobolectricTestRunner {

    private static BackendServer backend;
    private static ConferenceServer conference;

    public CocoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServers();
    }

    private static synchronized void startServers() {
        if (backend != null) return;
        try {
            backend = BackendServer.start(0, new File("stubs/standin/backend/accounts.txt"));
            conference = new ConferenceServer().start(0);
        } catch (IOException e) {
            throw new IllegalStateException("a stand-in server did not start", e);
        }
        System.setProperty(SettingUtil.KEY_SERVER, backend.baseUrl());
        System.setProperty("calvofen.server", conference.baseUrl());
    }

    public static BackendServer backend() {
        return backend;
    }

    public static ConferenceServer conference() {
        return conference;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .doNotAcquireClass(CocoTestRunner.class.getName())
                .build();
    }
}
