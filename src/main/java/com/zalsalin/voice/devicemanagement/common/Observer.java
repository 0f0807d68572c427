package com.zalsalin.voice.devicemanagement.common;

/**
 * Receives the events of an {@link Observable} or of a helper's observe method.
 */
public interface Observer<T> {
    /**
     * Called on the notifying thread; the event may be null, as BluetoothHeadsetProxy sends null
     * when its proxy goes away.
     */
    void onEvent(T event);
}
