/*
 * Runs RequestUtils against a JDK HttpServer on a free localhost port, reached through
 * SettingUtil's server system property. A proxy ApplicationController supplies the session id.
 * Each test sets the status and body the handler will reply with, then sends a GET or POST through
 * RequestUtils with a MyObserver that stores the outcome in fields. The test then polls until a
 * callback fires and checks what the handler recorded in seen against those fields.
 */
package com.telveno.coco.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.library.util.SettingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * RequestUtils against a server on localhost (SettingUtil's override): the headers it sends,
 * and how replies reach MyObserver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestUtilsTest {

    /**
     * status and body are read by the handler on the server's thread while it answers, so they
     * must be set before the request goes out. seen holds only the latest request, because each
     * put overwrites the last value.
     */
    private HttpServer server;
    private int status;
    private String body;
    private final Map<String, String> seen = new LinkedHashMap<>();

    /**
     * All three stay null until a callback runs. await stops on success or failureCode, not on
     * failureMsg.
     */
    private String success;
    private String failureCode;
    private String failureMsg;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, which is read back below to build the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().toString());
            seen.put("x-api-key", exchange.getRequestHeaders().getFirst("x-api-key"));
            seen.put("Session-Id", exchange.getRequestHeaders().getFirst("Session-Id"));
            seen.put("Time-Zone", exchange.getRequestHeaders().getFirst("Time-Zone"));
            seen.put("method", exchange.getRequestMethod());
            seen.put("body", new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange there is no response body, so an empty reply is
            // sent without one. Any other reply is sent with its exact byte count.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // This is set after start so the chosen port is known, and before any request so
        // RequestUtils reaches this server.
        System.setProperty(SettingUtil.KEY_SERVER, "http://localhost:" + server.getAddress().getPort());
        // getSessionId answers "session-1" and every other controller method answers null, which
        // is the Session-Id header the first test expects.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> method.getName().equals("getSessionId") ? "session-1" : null));
    }

    @After
    public void stopServer() {
        // The property and the controller are static, so they are cleared here to keep them from
        // reaching later tests.
        server.stop(0);
        System.clearProperty(SettingUtil.KEY_SERVER);
        ApplicationController.setInstance(null);
    }

    /**
     * Reads until end of stream (-1), which the handler needs for the request body of the POST.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so that observer
     * callbacks posted to the main thread get to run. On timeout it returns quietly, and the
     * caller's assertions then fail on null fields.
     */
    private void await() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (success == null && failureCode == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The outcome fields are reset first so that a second call in the same test is not satisfied
     * by the previous reply. The start=1 parameter is expected to appear as the query string.
     */
    private void get(int replyStatus, String replyBody) throws Exception {
        status = replyStatus;
        body = replyBody;
        success = failureCode = failureMsg = null;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("start", 1);
        RequestUtils.get(RuntimeEnvironment.getApplication(), "users/u1/activity/stats", params, 1,
                new MyObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(String data) {
                        success = data;
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String errorMsg) {
                        failureCode = errorCode;
                        failureMsg = errorMsg;
                    }
                });
        await();
    }

    @Test
    public void sendsHttpManagersHeadersAndHandsOnTheBody() throws Exception {
        get(200, "");
        // The expected path shows RequestUtils putting /v1/ before the given path.
        assertEquals("/v1/users/u1/activity/stats?start=1", seen.get("path"));
        assertEquals("YOUR_API_KEY", seen.get("x-api-key"));
        assertEquals("session-1", seen.get("Session-Id"));
        assertNotNull(seen.get("Time-Zone"));
        // an empty reply counts as success, as in HttpManager
        assertEquals("{success:true}", success);
    }

    @Test
    public void postsTheMapAsJsonToTheMainApi() throws Exception {
        // Sets the reply directly without resetting the outcome fields, which start null in each
        // test's fresh instance.
        status = 200;
        body = "{\"successMessage\":\"ok\"}";
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("start", "2024-03-05");
        RequestUtils.post(RuntimeEnvironment.getApplication(), "aaa/user/login", params, 0, new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                success = data;
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                failureCode = errorCode;
            }
        });
        await();
        assertEquals("POST /v1/aaa/user/login", seen.get("method") + " " + seen.get("path"));
        assertEquals("{\"start\":\"2024-03-05\"}", seen.get("body"));
        assertEquals("{\"successMessage\":\"ok\"}", success);
    }

    /**
     * Three requests run in sequence in one test. Each get resets the fields, so each pair of
     * assertions sees only its own reply.
     */
    @Test
    public void givesTheServersErrorCodeAndDescription() throws Exception {
        get(401, "{\"errorCode\":100000,\"description\":\"session is not valid\"}");
        assertNull(success);
        assertEquals("100000", failureCode);
        assertEquals("session is not valid", failureMsg);

        get(400, "{\"errorCode\":100005,\"description\":\"wrong password\"}");
        assertEquals("100005", failureCode);
        assertEquals("wrong password", failureMsg);

        // no error body is read from a 5xx reply: the HTTP status is the code
        get(500, "{\"errorCode\":100005}");
        assertEquals("500", failureCode);
    }
}
