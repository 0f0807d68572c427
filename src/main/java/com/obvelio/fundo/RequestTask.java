/*
 * Abstract unit of work bound to a RequestBuilder at construction. Subclasses implement execute,
 * which receives the pending request, its callback, the target device, the connection and the
 * request info.
 */
package com.obvelio.fundo;

import android.support.annotation.NonNull;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.BleConnection;
import com.valbelia.bluetooth.conn.RequestInfo;

abstract class RequestTask<ResponseType> {
    private final RequestBuilder requestBuilder;

    RequestTask(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    abstract void execute(PendingRequest<ResponseType> pendingRequest, PacketCallback<ResponseType> packetCallback,
                          @NonNull BluetoothLeDevice device, BleConnection connection,
                          RequestInfo requestInfo);
}
