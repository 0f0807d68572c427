/*
 * Shares one BluetoothHeadset proxy among observers registered by tag. mRequested makes the
 * adapter's getProfileProxy happen once per period of use. The service listener stores the proxy
 * and notifies observers. State changes happen under the object's monitor, and the listener
 * notifies observers outside it.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Objects;

/**
 * Holds the system's BluetoothHeadset profile proxy while anyone observes it. The proxy is asked
 * for with the first observer and closed after the last one leaves. Observers get the proxy once
 * it is connected (at once, if it already is) and null when the system takes it away.
 */
public final class BluetoothHeadsetProxy extends Observable<BluetoothHeadset> {

    private final Context mContext;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * True from the request until close; after a service disconnect it stays true only if
     * observers remain.
     */
    private boolean mRequested = false;

    public BluetoothHeadsetProxy(@NonNull Context context) {
        mContext = Objects.requireNonNull(context);
    }

    @Override
    public synchronized void addObserver(@NonNull Object tag, @NonNull Observer<BluetoothHeadset> observer) {
        super.addObserver(tag, observer);
        if (mBluetoothHeadset != null) {
            // A later observer gets the proxy it holds at once, on the caller's thread, while the
            // lock is held.
            observer.onEvent(mBluetoothHeadset);
        } else if (!mRequested) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Set before asking, because the proxy may come before getProfileProxy returns.
            mRequested = true;
            // Without Bluetooth no proxy ever comes.
            if (adapter == null || !adapter.getProfileProxy(mContext, mServiceListener, BluetoothProfile.HEADSET)) {
                // Cleared so the next observer asks again.
                mRequested = false;
            }
        }
    }

    @Override
    public synchronized void removeObserver(@NonNull Object tag) {
        super.removeObserver(tag);
        if (!containsAnyObserver()) {
            close();
        }
    }

    private void close() {
        if (mBluetoothHeadset != null) {
            // With mRequested false afterwards, a proxy still on its way is closed when it
            // arrives.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
        mRequested = false;
    }

    private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            synchronized (BluetoothHeadsetProxy.this) {
                if (!mRequested) {
                    // Everyone left before the proxy came.
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                    return;
                }
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
            // Observers are notified outside the lock, so they run without holding it.
            notifyOnEvent((BluetoothHeadset) proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            synchronized (BluetoothHeadsetProxy.this) {
                mBluetoothHeadset = null;
                // The system connects the proxy again by itself while observers remain.
                mRequested = containsAnyObserver();
            }
            notifyOnEvent(null);
        }
    };
}
