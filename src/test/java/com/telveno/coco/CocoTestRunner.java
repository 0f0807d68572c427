package com.telveno.coco;

import com.telveno.library.util.SettingUtil;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;

import standin.backend.BackendServer;
import standin.conference.ConferenceServer;

/**
 * Robolectric, with the stand-in servers of stubs/ started once for the whole run and the app's
 * server settings pointed at them before each test. The stand-ins' classes are shared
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
        // The runner is built once per test class, so only the first construction starts the
        // servers; later classes in the same JVM share them.
        if (backend != null) return;
        try {
            // The path is relative to the working directory, so the tests must run from the
            // project root.
            backend = BackendServer.start(0, new File("stubs/standin/backend/accounts.txt"));
            conference = new ConferenceServer().start(0);
        } catch (IOException e) {
            throw new IllegalStateException("a stand-in server did not start", e);
        }
    }

    /** Each test here runs on the stand-ins; the settings are JVM-wide, so other tests get theirs back. */
    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        // A null here means the property was unset; restore() clears it then, since
        // System.setProperty rejects a null value.
        String server = System.getProperty(SettingUtil.KEY_SERVER), calvofen = System.getProperty("calvofen.server");
        System.setProperty(SettingUtil.KEY_SERVER, backend.baseUrl());
        System.setProperty("calvofen.server", conference.baseUrl());
        try {
            super.runChild(method, notifier);
        } finally {
            restore(SettingUtil.KEY_SERVER, server);
            restore("calvofen.server", calvofen);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    public static BackendServer backend() {
        return backend;
    }

    public static ConferenceServer conference() {
        return conference;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without these exclusions the sandbox loader would load its own copies of these classes,
        // and backend() in a test would read a static that was never started.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.backend.")
                .doNotAcquirePackage("standin.conference.")
                .doNotAcquireClass(CocoTestRunner.class.getName())
                .build();
    }
}
