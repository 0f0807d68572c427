package com.obvelio.fundo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.BleConnection;
import com.valbelia.bluetooth.conn.RequestInfo;
import com.valbelia.bluetooth.pkt.Packet;

import java.util.Collections;
import java.util.List;

/**
 * A request bound to a connection. By default it waits for a reply and calls back on the main
 * thread.
 */
public class PendingRequest<ResponseType> {
    private final RequestBuilder<ResponseType> builder;
    private final BleConnection connection;
    private boolean callbackOnMainThread = true;
    private boolean expectResponse = true;
    private long timeoutMillis = RequestInfo.DEFAULT_TIMEOUT_MILLIS;

    PendingRequest(RequestBuilder<ResponseType> builder, BleConnection connection) {
        this.builder = builder;
        this.connection = connection;
    }

    public PendingRequest<ResponseType> callbackOnMainThread(boolean onMain) {
        callbackOnMainThread = onMain;
        return this;
    }

    public PendingRequest<ResponseType> expectResponse(boolean expect) {
        expectResponse = expect;
        return this;
    }

    public PendingRequest<ResponseType> timeout(long millis) {
        timeoutMillis = millis;
        return this;
    }

    /**
     * Sends the request; the callback hears the outcome.
     */
    public void enqueue(@Nullable PacketCallback<ResponseType> callback) {
        RequestInfo info = new RequestInfo(builder.request, expectResponse, timeoutMillis);
        new ReplyTask<>(builder).execute(this, callback, connection.getDevice(), connection, info);
    }

    /**
     * Sends the request without listening for the outcome.
     */
    public void send() {
        enqueue(null);
    }

    void dispatch(Runnable r) {
        if (callbackOnMainThread) {
            connection.postToMain(r);
        } else {
            connection.post(r);
        }
    }

    /**
     * Writes the request and hands the reply to the callback: an empty reply payload means the
     * device does not know the command (onSuccess); otherwise the decoded reply goes to onResponse
     * and onSuccessWithResponse. Without an expected reply, onSuccess follows the write.
     */
    static final class ReplyTask<ResponseType> extends RequestTask<ResponseType> {
        private final RequestBuilder<ResponseType> builder;

        ReplyTask(RequestBuilder<ResponseType> builder) {
            super(builder);
            this.builder = builder;
        }

        @Override
        void execute(final PendingRequest<ResponseType> pending, final PacketCallback<ResponseType> cb,
                     @NonNull final BluetoothLeDevice device, final BleConnection conn, final RequestInfo info) {
            if (!info.expectResponse) {
                boolean queued = conn.write(info.request.toBytes(), new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) return;
                        pending.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                cb.onPacketSent(device, conn, info, info.request);
                                cb.onSuccess(device, conn, info, Collections.<Packet>emptyList());
                            }
                        });
                    }
                });
                if (!queued && cb != null) {
                    pending.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(device, conn, info, new java.io.IOException("device not connected"));
                        }
                    });
                }
                return;
            }
            conn.request(info, new BleConnection.WaiterCallback() {
                @Override
                public void onReply(@NonNull final Packet reply) {
                    if (cb == null) return;
                    final List<Packet> packets = Collections.singletonList(reply);
                    final byte[] data = reply.getData();
                    ResponseType decoded = null;
                    if (data.length > 0) {
                        try {
                            decoded = builder.decoder.decode(data);
                        } catch (RuntimeException e) {
                            decoded = null;
                        }
                    }
                    final ResponseType response = decoded;
                    pending.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            if (data.length == 0) {
                                cb.onSuccess(device, conn, info, packets);
                            } else {
                                cb.onResponse(device, conn, info, packets, reply, response);
                                cb.onSuccessWithResponse(device, conn, info, packets, response);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull final Throwable error) {
                    if (cb == null) return;
                    pending.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(device, conn, info, error);
                        }
                    });
                }
            });
        }
    }
}
