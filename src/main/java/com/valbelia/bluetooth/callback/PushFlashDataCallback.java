package com.valbelia.bluetooth.callback;

import com.valbelia.bluetooth.conn.PushFlashDataController;

/**
 * Progress of a flash data transfer. onProgress gets the bytes sent (totalIndex), the total
 * (totalCount) and the packet index and count.
 */
public interface PushFlashDataCallback {
    void onPrePush(PushFlashDataController cont, long prePackets, long pushPackets);

    /**
     * totalIndex and totalCount count bytes, while packIndex and packCount count packets.
     */
    void onProgress(PushFlashDataController cont, int totalIndex, int totalCount, long packIndex, long packCount);

    void onCancelled(PushFlashDataController cont);

    void onSuccess(PushFlashDataController cont);

    void onError(PushFlashDataController cont, Throwable ex);
}
