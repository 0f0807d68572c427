/*
 * Abstract listener for one BLE request whose reply decodes to ResponseType. Subclasses must
 * implement onError, onSuccess and onSuccessWithResponse, while the sent, sent-detail and
 * per-packet response hooks do nothing by default. The connection may be null only in onPacketSent
 * and onError, and the decoded response may be null in both response methods.
 */
package com.obvelio.fundo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.BleConnection;
import com.valbelia.bluetooth.conn.RequestInfo;
import com.valbelia.bluetooth.pkt.Packet;

import java.util.List;

public abstract class PacketCallback<ResponseType> {
    public void onPacketSent(@NonNull BluetoothLeDevice device, @Nullable BleConnection connection, @NonNull RequestInfo requestInfo, @NonNull Packet requestPacket) {
    }

    public void onPacketSentDetail(@NonNull BluetoothLeDevice device, @NonNull BleConnection connection,
                                   @NonNull RequestInfo requestInfo, @NonNull Packet requestPacket,
                                   boolean success) {
    }

    public abstract void onError(@NonNull BluetoothLeDevice device, @Nullable BleConnection connection, @NonNull RequestInfo requestInfo, @NonNull Throwable error);

    public abstract void onSuccess(@NonNull BluetoothLeDevice device, @NonNull BleConnection connection, @NonNull RequestInfo requestInfo, @NonNull List<Packet> responsePackets);

    /**
     * Carries the whole response list together with the single packet that produced this decoded
     * response.
     */
    public void onResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection connection, @NonNull RequestInfo requestInfo, @NonNull List<Packet> responsePackets, @NonNull Packet responsePacket, @Nullable ResponseType response) {

    }

    public abstract void onSuccessWithResponse(@NonNull BluetoothLeDevice device, @NonNull BleConnection connection, @NonNull RequestInfo requestInfo, @NonNull List<Packet> responsePackets, @Nullable ResponseType response);
}
