package com.valbelia.bluetooth.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies a URL's body into a stream.
 */
public class StreamCopier {

    /**
     * Throws IOException on any status other than 2xx. closeOutput closes the output stream when
     * the copy ends, whether it succeeded or not.
     */
    public static long download(String url, OutputStream output, boolean closeOutput) throws IOException {
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting gives up after 15 s and each read after 30 s without data, each with an
            // IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // The status is checked before the body is opened, so an error page is never copied
            // into output.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            input = conn.getInputStream();
            return StreamUtils.copy(input, output);
        } finally {
            // Runs on success and failure alike; output stays open unless closeOutput is set, so
            // the caller can keep writing to it.
            StreamUtils.closeQuietly(input);
            if (closeOutput) {
                StreamUtils.closeQuietly(output);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
