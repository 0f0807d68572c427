package com.calvofen.sdk.services.authenticate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps in memory the cookies the servers set, by host, and sends back those that match each
 * request; expired cookies are dropped.
 */
public class CalvofenCookieJar implements CookieJar {

    @NonNull
    private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

    @NonNull
    private final String serverUrl;

    public CalvofenCookieJar(@NonNull String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> list) {
        // Cookies are kept by the exact host of the response, so a cookie is sent back only to the
        // host that set it, whatever its domain covers.
        List<Cookie> stored = cookies.get(url.host());
        if (null == stored) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : list) {
            // a cookie of the same name, domain and path replaces the stored one
            Iterator<Cookie> iterator = stored.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                // A later cookie in the same response also replaces an earlier one with the same
                // name, domain and path.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            // Even an already expired cookie is stored; it is dropped at the next load for that
            // host.
            stored.add(cookie);
        }
    }

    @NonNull
    @Override
    public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (null == stored) return result;

        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = stored.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // Expired cookies are removed only when their host is asked for.
            if (cookie.expiresAt() < now) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * The cookies to send to the given url; null for a url that does not parse, the jar's server
     * url when none is given.
     */
    @Nullable
    public List<Cookie> getCookies(@Nullable String url) {
        // A null url falls back to the jar's server url.
        HttpUrl httpUrl = HttpUrl.parse(null != url ? url : serverUrl);
        if (null == httpUrl) return null;
        return loadForRequest(httpUrl);
    }
}
