package com.obvelio.fundo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.conn.BleConnection;
import com.valbelia.bluetooth.pkt.Packet;

/**
 * A request not yet bound to a connection: the frame to send and how its reply's payload reads.
 */
public class RequestBuilder<ResponseType> {

    /**
     * Reads a reply payload; null when it cannot be read.
     */
    public interface Decoder<ResponseType> {
        @Nullable
        ResponseType decode(@NonNull byte[] data);
    }

    final Object tag;
    final Packet request;
    final Decoder<ResponseType> decoder;

    RequestBuilder(Object tag, @NonNull Packet request, @NonNull Decoder<ResponseType> decoder) {
        this.tag = tag;
        this.request = request;
        this.decoder = decoder;
    }

    public PendingRequest<ResponseType> on(@NonNull BleConnection connection) {
        return new PendingRequest<>(this, connection);
    }
}
