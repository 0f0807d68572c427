/*
 * Stand-in for the ZhBracelet band as a running device (the app's older band path), for runs
 * under Robolectric's Bluetooth shadows, reached by reflection so that this file needs no test
 * classes. It turns the phone's Bluetooth on, advertises as "ZH-BAND" through
 * ShadowBluetoothLeScanner (so ScanDevice lists it), accepts the GATT connection that
 * ZhBraceletService opens (ShadowBluetoothDevice's connection interceptor, ShadowBluetoothGatt's
 * discoverable service), hears every frame the app writes and answers it as ZhBandStandIn does.
 * The radio side is ShadowBandLink's. Start it with ZhBandStandInDevice.start(context).
 */
package com.melrenia.zhband;

import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.band.ShadowBandLink;

public final class ZhBandStandInDevice extends ShadowBandLink<byte[]> {
    public static final String ADDRESS = "C8:0F:10:5A:22:31";
    public static final String NAME = "ZH-BAND";

    private final ScanResult advertisement;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    private ZhBandStandInDevice() throws Exception {
        super(ADDRESS, NAME, ZhBandStandIn.WRITE_UUID, ZhBandStandIn.NOTIFY_UUID);
        advertisement = scanResult(getDevice(), advertisingBytes(), -61);
    }

    /** Turns the phone's Bluetooth on and starts advertising; a band already running is returned. */
    public static ZhBandStandInDevice start(Context context) {
        return start(ZhBandStandInDevice.class, ZhBandStandInDevice::new);
    }

    @Override
    protected ScanResult advertisement() {
        return advertisement;
    }

    /** Flags, the band's service UUID (128 bit), the name. */
    private static byte[] advertisingBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(17);
        out.write(0x07);
        long lsb = ZhBandStandIn.SERVICE_UUID.getLeastSignificantBits();
        long msb = ZhBandStandIn.SERVICE_UUID.getMostSignificantBits();
        for (int i = 0; i < 8; i++) out.write((int) (lsb >>> (8 * i)));
        for (int i = 0; i < 8; i++) out.write((int) (msb >>> (8 * i)));
        field(out, 0x09, NAME.getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    @Override
    protected BluetoothGattService connected() {
        rx.reset();
        return ZhBandStandIn.service();
    }

    /** Collects pieces until a whole frame (head, command, length, payload, checksum) is there. */
    @Override
    protected void hear(byte[] piece) {
        rx.write(piece, 0, piece.length);
        byte[] buf = rx.toByteArray();
        if (buf.length < 3) return;
        int total = 3 + (buf[2] & 0xFF) + 1;
        if (buf.length < total) return;
        rx.reset();
        rx.write(buf, total, buf.length - total);
        byte[] frame = Arrays.copyOf(buf, total);
        record(frame);
        byte[] reply = ZhBandStandIn.answer(frame);
        if (reply != null) send(reply, reply.length);
    }
}
