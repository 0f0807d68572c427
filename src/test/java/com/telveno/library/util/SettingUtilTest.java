/*
 * Checks the server override, which is read from the system property SettingUtil.KEY_SERVER. When
 * the property is unset, the built-in addresses are returned and redirect returns URLs unchanged.
 * When it is set, redirect swaps the scheme and host of the code's own hosts for the override and
 * keeps the path and query, and other hosts are left alone. The last test runs a JDK HttpServer on
 * a free local port and sends a request through HttpManager. It waits for the callback and then
 * checks the path the server saw and the text the callback got. tearDown clears the property and
 * the controller and stops the server.
 */
package com.telveno.library.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.library.manager.HttpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The server override: off, the code's addresses stay; on, HttpManager's requests to the code's
 * hosts reach the server on this machine with their path kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingUtilTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test after the wait.
     */
    private String seenPath;
    /**
     * Set by the HttpManager callback; the wait loop ends once it is not null.
     */
    private String result;

    @After
    public void tearDown() {
        System.clearProperty(SettingUtil.KEY_SERVER);
        ApplicationController.setInstance(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void withoutOverrideTheCodesAddressesStay() {
        System.clearProperty(SettingUtil.KEY_SERVER);
        // With no override the built-in address comes back, and redirect returns its input
        // unchanged, double slash and all.
        assertEquals("https://healthapi.example/v1", SettingUtil.getCurrentServerAddress(true));
        assertEquals("https://api.example/v1//users/u1", SettingUtil.redirect("https://api.example/v1//users/u1"));
    }

    @Test
    public void overrideRedirectsOnlyTheCodesHosts() {
        // The override ends in a slash, yet the results below have a single slash before "v1", so
        // the slash is not doubled.
        System.setProperty(SettingUtil.KEY_SERVER, "http://localhost:8080/");
        assertEquals("http://localhost:8080/v1", SettingUtil.getCurrentServerAddress(true));
        // The media address is the override followed by /v1/media.
        assertEquals("http://localhost:8080/v1/media", SettingUtil.getCurrentMediaServerAddress());
        // Only scheme and host change: the double slash, the path and the query reach the override
        // as they were.
        assertEquals("http://localhost:8080/v1//users/u1/streams/sync?x=1",
                SettingUtil.redirect("https://healthapi.example/v1//users/u1/streams/sync?x=1"));
        // A second host of the code's own is redirected too, with its path kept.
        assertEquals("http://localhost:8080/v1/users/u1/location",
                SettingUtil.redirect("https://api.health-service.example/v1/users/u1/location"));
        // A host outside the code's own is not redirected.
        assertEquals("https://gallery.fitbit.com/", SettingUtil.redirect("https://gallery.fitbit.com/"));
    }

    @Test
    public void httpManagerReachesTheServerOnThisMachine() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps the raw request URI, so a path changed on the way would fail the check.
            seenPath = exchange.getRequestURI().toString();
            byte[] bytes = "{\"Value\":72}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent in advance so the client knows where the response ends.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set before HttpManager builds its request, with no trailing slash this time.
        System.setProperty(SettingUtil.KEY_SERVER, "http://localhost:" + server.getAddress().getPort());
        // HttpManager gets its Context through the controller, so only getContext is answered
        // here.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? RuntimeEnvironment.getApplication() : null));

        // 5 is the request code, and the callback gets it back together with the response body.
        HttpManager.getInstance().get(null, "https://healthapi.example/v1//users/u1/heart-rate", 5, null,
                (requestCode, resultJson, e) -> result = requestCode + " " + resultJson);
        // Waits at most ten seconds, so a request that never completes fails the assertions rather
        // than hanging the build.
        long end = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper on each pass lets a callback posted to the main thread run
            // while the loop waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The double slash in the path reaches the server unchanged.
        assertEquals("/v1//users/u1/heart-rate", seenPath);
        // The callback gets the request code and the raw body text, joined here with a space.
        assertEquals("5 {\"Value\":72}", result);
    }
}
