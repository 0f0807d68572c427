package com.telveno.library.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import com.telveno.coco.model.NetStateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the download speed of the device while a call screen runs, and posts a NetStateEvent on
 * the EventBus when the network stays weak.
 */
public class NetUtil {
    private static final String TAG = "NetUtil";
    /**
     * The speed is sampled once a second.
     */
    private static final long INTERVAL_MS = 1000;
    /**
     * Below this many bytes per second a sample counts as weak.
     */
    private static final long WEAK_SPEED = 1024;
    /**
     * This many weak samples in a row post one NetStateEvent; the count then starts again.
     */
    private static final int WEAK_COUNT = 5;

    private static NetUtil instance;

    /**
     * Samples run on the main looper, and the fields have no locks, so start and stop should also
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean calculating;
    private long lastRxBytes;
    private int weakCount;

    private NetUtil() {
    }

    public static synchronized NetUtil getInstance() {
        if (instance == null) {
            instance = new NetUtil();
        }
        return instance;
    }

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            // A run already queued when stop is called ends here without posting again.
            if (!calculating) {
                return;
            }
            long rxBytes = TrafficStats.getTotalRxBytes();
            // Devices without traffic statistics report UNSUPPORTED, and then nothing is judged.
            if (rxBytes != TrafficStats.UNSUPPORTED && lastRxBytes != TrafficStats.UNSUPPORTED) {
                // With a 1000 ms interval the factor is 1: 3000 bytes since the last sample is
                // 3000 B/s, which is not weak.
                long speed = (rxBytes - lastRxBytes) * 1000 / INTERVAL_MS;
                weakCount = speed < WEAK_SPEED ? weakCount + 1 : 0;
                if (weakCount >= WEAK_COUNT) {
                    weakCount = 0;
                    Log.i(TAG, "weak network, speed = " + speed + " B/s");
                    EventBus.getDefault().post(new NetStateEvent());
                }
            }
            // Kept even when UNSUPPORTED, so the sample after an unsupported one is skipped as
            // well.
            lastRxBytes = rxBytes;
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    /**
     * Starts sampling; a second call while sampling changes nothing.
     */
    public void startCalculateNetSpeed() {
        if (calculating) {
            return;
        }
        calculating = true;
        weakCount = 0;
        // The baseline is taken now so that the first sample measures one interval, not all
        // traffic since boot.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        handler.postDelayed(sampleTask, INTERVAL_MS);
    }

    public void stopCalculate() {
        calculating = false;
        handler.removeCallbacks(sampleTask);
    }
}
