/*
 * Checks which cookies CalvofenCookieJar returns after responses have stored them. A later cookie
 * of the same name replaces the earlier one, and a cookie whose expiry has passed is not returned.
 * Cookies are sent back only to the host they came from.
 */
package com.calvofen.sdk.services.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;

/**
 * Which stored cookies go back with a request.
 */
public class CalvofenCookieJarTest {

    private final HttpUrl server = HttpUrl.get("http://localhost/v1/session");

    /**
     * Every cookie is for the domain localhost with path "/", so it matches any request path on
     * that host. expiresAt is in epoch milliseconds.
     */
    private static Cookie cookie(String name, String value, long expiresAt) {
        return new Cookie.Builder().name(name).value(value).domain("localhost").path("/").expiresAt(expiresAt).build();
    }

    @Test
    public void aCookieOfTheSameNameReplacesTheStoredOneAndExpiredOnesAreDropped() {
        CalvofenCookieJar jar = new CalvofenCookieJar("http://localhost/");
        long later = System.currentTimeMillis() + 60_000;

        jar.saveFromResponse(server, Arrays.asList(cookie("session", "old", later), cookie("gone", "x", later)));
        // An expiry of 1 ms after the epoch is long past, so "gone" is expected to drop out rather
        // than come back with the value "y".
        jar.saveFromResponse(server, Arrays.asList(cookie("session", "new", later), cookie("gone", "y", 1)));

        List<Cookie> sent = jar.getCookies("http://localhost/v1/conferences");
        assertEquals(1, sent.size());
        assertEquals("new", sent.get(0).value());
    }

    @Test
    public void cookiesGoOnlyToTheirHost() {
        CalvofenCookieJar jar = new CalvofenCookieJar("http://localhost/");
        jar.saveFromResponse(server, Arrays.asList(cookie("session", "v", System.currentTimeMillis() + 60_000)));

        assertTrue(jar.loadForRequest(HttpUrl.get("http://otherhost/")).isEmpty());
        // The test expects a null URL to still return the stored localhost cookie.
        assertEquals(1, jar.getCookies(null).size());
    }
}
