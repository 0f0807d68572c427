package com.telveno.library.util;

import android.app.Application;
import android.content.Context;

import com.telveno.coco.application.ApplicationController;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * The server addresses of the app.
 * <p>
 * The server override is the one setting that points every HTTP client of the app at another
 * server, such as one on this machine: the system property {@link #KEY_SERVER} ("coco.server"),
 * else the value under the same key in the SharedPreferences file {@link #PREFS_NAME}. It holds a
 * base like "http://localhost:8080". When it is set, every URL on a host of the code
 * (hosts ending in ".example", such as https://healthapi.example/v1/) keeps its path and query and
 * gets the override's scheme, host and port instead: see {@link #redirect(String)}. When it is
 * not set, the code's own addresses are used unchanged.
 */
public class SettingUtil {
    private static final String TAG = "SettingUtil";

    /**
     * System property and SharedPreferences key of the server override.
     */
    public static final String KEY_SERVER = "coco.server";
    public static final String PREFS_NAME = "SETTING";

    /**
     * The code's own server addresses, without the scheme.
     */
    public static final String SERVER_ADDRESS = "healthapi.example/v1";
    public static final String MEDIA_SERVER_ADDRESS = "healthapi.example/v1/media";

    /**
     * The code names its servers under the reserved top-level domain "example".
     */
    private static final String CODE_HOST_SUFFIX = ".example";

    private static Context context;

    /**
     * Keeps the application, whose SharedPreferences may hold the server override. A null
     * application is only logged.
     */
    public static void init(Application application) {
        if (application == null) {
            Log.e(TAG, "init  application == null");
        }
        // Stored even when null, so a later init with null drops an earlier application.
        context = application;
    }

    /**
     * @param https whether the code's own address is given with https rather than http
     * @return the API base without a trailing separator, redirected to the server override if set
     */
    public static String getCurrentServerAddress(boolean https) {
        // The https flag only picks the scheme of the code's own address; with an override, the
        // override's scheme wins.
        return redirect((https ? "https://" : "http://") + SERVER_ADDRESS);
    }

    /**
     * @return the media server base without a trailing separator, redirected like the API base
     */
    public static String getCurrentMediaServerAddress() {
        return redirect("https://" + MEDIA_SERVER_ADDRESS);
    }

    /**
     * @return the server override without a trailing separator, or null when none is set
     */
    public static String getServerOverride() {
        // Read on every call, so a changed property or preference takes effect on the next
        // request.
        String server = System.getProperty(KEY_SERVER);
        // Without init, as in an app that does not start through BaseApplication, the
        // application context comes from ApplicationController.
        Context c = context != null || ApplicationController.getInstance() == null
                ? context : ApplicationController.getInstance().getContext();
        // The system property wins; SharedPreferences are read only when it is blank.
        if (StringUtil.isEmpty(server) && c != null) {
            server = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVER, null);
        }
        if (StringUtil.isEmpty(server)) {
            return null;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * Points a URL on one of the code's hosts at the server override: with the override
     * "http://localhost:8080", "https://healthapi.example/v1//users/u1/ppg" becomes
     * "http://localhost:8080/v1//users/u1/ppg". Other URLs, and every URL while no override is set,
     * are returned unchanged.
     */
    public static String redirect(String url) {
        String server = getServerOverride();
        // HttpUrl.parse gives null for text that is not an http or https URL, and such input is
        // returned unchanged.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // The suffix needs the dot, so a bare host "example" is not redirected.
        if (server == null || httpUrl == null || !httpUrl.host().endsWith(CODE_HOST_SUFFIX)) {
            return url;
        }
        // Everything after the host and port is kept as the code wrote it, double slashes too.
        int pathStart = url.indexOf("://") + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return server + url.substring(pathStart);
    }

    /**
     * An OkHttp application interceptor that sends each request through {@link #redirect(String)},
     * for the app's OkHttp clients.
     */
    public static Interceptor getServerInterceptor() {
        // Application interceptors see each call once; redirects that the server answers with are
        // followed by OkHttp without passing here again.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String url = request.url().toString();
                String redirected = redirect(url);
                if (!redirected.equals(url)) {
                    request = request.newBuilder().url(redirected).build();
                }
                return chain.proceed(request);
            }
        };
    }
}
