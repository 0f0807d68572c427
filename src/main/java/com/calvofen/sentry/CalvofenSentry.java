/*
 * Sets up Sentry crash reporting and forwards caught throwables to it. The constructor starts the
 * Sentry client and tags it. By default it then puts back the default uncaught-exception handler
 * that existed before Sentry.init. The static enableOverride flag is read only inside the
 * constructor, so it must be set before construction to keep any handler installed during init.
 * onException first attaches the device's codec list as extras, once per instance, and then
 * captures the throwable.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.ArrayList;

import org.webrtc.MediaCodecVideoHelperFactory;

public class CalvofenSentry {
    private final static String TAG = CalvofenSentry.class.getSimpleName();

    /**
     * Static, so it applies to every instance built later; changing it after construction does not
     * touch handlers already set.
     */
    private static boolean enableOverride = false;
    /**
     * Null until the first onException that finds a stored client; once filled, this instance does
     * not add codec extras again.
     */
    private ArrayList<MediaCodecInfo> codecs;

    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo codecInfo) {
        // Produces a value such as "<codec name> encoder? true" for one extra entry.
        return codecInfo.getName() + " encoder? " + codecInfo.isEncoder();
    }

    public void onException(@NonNull Throwable throwable) {
        try {
            //we init dump codecs
            final SentryClient stored = Sentry.getStoredClient();
            // Without a stored client there is nowhere to attach extras, and a non-null codecs
            // marks the dump as already done.
            if (null != stored && null == codecs) {
                codecs = MediaCodecVideoHelperFactory.getCodecs();

                // Keys are numbered by position in the list, e.g. two codecs give "codec.0" and
                // "codec.1".
                int count = 0;
                for (MediaCodecInfo codecInfo : codecs) {
                    stored.addExtra("codec." + count, toString(codecInfo));
                    count++;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }


        // Kept in its own try so that a failure while dumping codecs still lets the throwable be
        // reported.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Captured before Sentry.init so it can be restored below when overriding is disabled.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            String dsn = "https://YOUR_PUBLIC_KEY@sentry.io/YOUR_PROJECT_ID";
            Sentry.init(dsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            if (!enableOverride) {
                // Restores the captured handler, replacing any default handler installed during
                // Sentry.init.
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            }

            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                client.addTag("sdk", "3.2.3");

            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
