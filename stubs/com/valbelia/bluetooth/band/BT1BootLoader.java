/*
 * Stand-in for the BT1 band's boot loader (a device, not code of this project): what the band
 * restarts into after an acknowledged firmware-update request. It advertises as DfuTarg at the
 * next address with the secure DFU service (fe59) and takes an image over its control point and
 * packet characteristics: objects of each type (the init packet's command object, the image's
 * data objects) are selected, created, written in packets, checked by offset and CRC-32 and
 * executed. A data object shorter than the largest it takes ends the image: it keeps the init
 * packet and the image as its frames, drops the link and hands the band back with the image.
 * The radio side is ShadowBandLink's.
 */
package com.valbelia.bluetooth.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import standin.band.ShadowBandLink;

public final class BT1BootLoader extends ShadowBandLink<byte[]> {
    public static final String ADDRESS = "3C:10:2A:4E:11:08";
    public static final String NAME = "DfuTarg";
    private static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CREATE = 1, RECEIPTS = 2, CHECKSUM = 3, EXECUTE = 4, SELECT = 6, RESPONSE = 0x60;
    private static final int SUCCESS = 1, NOT_SUPPORTED = 2, INVALID_PARAMETER = 3, NOT_PERMITTED = 8;
    private static final int COMMAND = 1, DATA = 2;
    /** The largest object of each type it takes. */
    private static final int[] MAX_SIZE = {0, 256, 4096};

    private final BT1Band band;
    private final ScanResult advertisement;
    /** The executed bytes of each type, and the object being written. */
    private final ByteArrayOutputStream[] executed = {null, new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    private final ByteArrayOutputStream object = new ByteArrayOutputStream();
    private int type = COMMAND, size, receipts, packets;

    private BT1BootLoader(BT1Band band) throws Exception {
        super(ADDRESS, NAME, CONTROL_POINT, CONTROL_POINT);
        this.band = band;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x59, (byte) 0xfe}, 0, 7);
        field(out, 0x09, NAME.getBytes(Charset.forName("UTF-8")));
        advertisement = scanResult(getDevice(), out.toByteArray(), -58);
    }

    /** The band restarts into its boot loader, which advertises at once. */
    static BT1BootLoader start(BT1Band band) {
        return start(BT1BootLoader.class, () -> new BT1BootLoader(band));
    }

    @Override
    protected ScanResult advertisement() {
        return advertisement;
    }

    @Override
    protected BluetoothGattService connected() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(control);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    @Override
    protected void hear(UUID characteristic, byte[] piece) {
        if (PACKET.equals(characteristic)) {
            object.write(piece, 0, piece.length);
            if (receipts > 0 && ++packets % receipts == 0) answer(checksum(reply(CHECKSUM, SUCCESS)));
        } else {
            super.hear(characteristic, piece);
        }
    }

    /** A control point request: its response. */
    @Override
    protected void hear(byte[] request) {
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        int op = in.get(), t = op == SELECT || op == CREATE ? in.get() : type;
        ByteBuffer out = reply(op, SUCCESS);
        boolean last = false;
        if (t != COMMAND && t != DATA) {
            out = reply(op, INVALID_PARAMETER);
        } else if (op == SELECT || op == CREATE) {
            type = t;
            object.reset();
            packets = 0;
            if (op == SELECT) {
                checksum(out.putInt(MAX_SIZE[type]));
            } else if ((size = in.getInt()) > MAX_SIZE[type]) {
                out = reply(op, INVALID_PARAMETER);
            } else if (type == COMMAND) {
                executed[COMMAND].reset();
            }
        } else if (op == RECEIPTS) {
            receipts = in.getShort() & 0xffff;
        } else if (op == CHECKSUM) {
            checksum(out);
        } else if (op == EXECUTE && object.size() != size) {
            out = reply(op, NOT_PERMITTED);
        } else if (op == EXECUTE) {
            executed[type].write(object.toByteArray(), 0, size);
            object.reset();
            // Nordic's secure DFU boot loader checks the init packet and ends once it holds the
            // image size that packet names. This stub never reads the init packet and ends on the
            // first executed data object shorter than 4096 bytes.
            last = type == DATA && size < MAX_SIZE[DATA];
        } else {
            out = reply(op, NOT_SUPPORTED);
        }
        answer(out);
        if (last) finish();
    }

    private void answer(ByteBuffer response) {
        send(Arrays.copyOf(response.array(), response.position()), 20);
    }

    /** The image is whole: keep the init packet and the image, drop the link, hand the band back. */
    private void finish() {
        record(executed[COMMAND].toByteArray());
        record(executed[DATA].toByteArray());
        // it resets at once; the phone notices the lost link a second later
        disconnect(1000, () -> {
            stop();
            band.restarted(executed[DATA].toByteArray());
        });
    }

    private static ByteBuffer reply(int op, int result) {
        return ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) RESPONSE).put((byte) op).put((byte) result);
    }

    /** Adds the offset and CRC-32 of the bytes of the current type so far, executed or not. */
    private ByteBuffer checksum(ByteBuffer out) {
        CRC32 crc = new CRC32();
        byte[] done = executed[type].toByteArray(), now = object.toByteArray();
        crc.update(done);
        crc.update(now);
        return out.putInt(done.length + now.length).putInt((int) crc.getValue());
    }
}
