package com.telveno.coco.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.coco.util.HttpRequest;
import com.telveno.library.util.SettingUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;

/**
 * A server on localhost that the app reaches through SettingUtil's override, for the screen tests
 * of this package: it answers each path with the body set for it ("{}" otherwise) and records the
 * requests ("METHOD path body") but those for photos. It also installs an IApplicationController
 * for user "u1" in the test's application.
 */
class LocalApi {

    /**
     * Both are written from the server's thread and read from the test's, hence the concurrent
     * collections.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final HttpServer server;

    LocalApi() throws IOException {
        // Port 0 lets the system pick a free port.
        int port = 0;
        // HttpRequest reads its base once per class loader. Read without the override it stays on
        // the code's host, which HttpManager redirects per request; when an earlier test left it
        // on a local port, this server takes that port.
        System.clearProperty(SettingUtil.KEY_SERVER);
        HttpUrl base = HttpUrl.parse(HttpRequest.URL_BASE);
        if ("localhost".equals(base.host())) {
            port = base.port();
        }
        // A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Photos the screens load are not recorded.
            if (!path.startsWith("/v1/media/")) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + readAll(exchange.getRequestBody()));
            }
            // Paths with no reply set get "{}", an empty JSON object.
            String reply = replies.containsKey(path) ? replies.get(path) : "{}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Requests made from here on go to this server's port.
        System.setProperty(SettingUtil.KEY_SERVER, "http://localhost:" + server.getAddress().getPort());

        // Only these four methods give an answer; every other one answers null.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentUserId":
                            return "u1";
                        case "getSessionId":
                            return "s1";
                        case "isUpdataRelationships":
                            return false;
                        case "getContext":
                            // HttpManager keeps its cookies in the application's preferences.
                            return RuntimeEnvironment.getApplication();
                        default:
                            return null;
                    }
                }));
    }

    /** The body the server answers for the path, e.g. "/v1/setting/users/u1/members/all". */
    void reply(String path, String body) {
        replies.put(path, body);
    }

    /** Runs the main looper until the condition holds or about four seconds have passed. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 20 ms make the four seconds. It returns without failing when time runs
        // out, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs whatever the app posted to the main thread once a response came in.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void stop() {
        server.stop(0);
        // Clearing the property and the controller leaves the next test to install its own.
        System.clearProperty(SettingUtil.KEY_SERVER);
        ApplicationController.setInstance(null);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read answers -1 at the end of the body, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
