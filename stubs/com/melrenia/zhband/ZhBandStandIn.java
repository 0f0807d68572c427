/*
 * Stand-in for the ZhBracelet band itself (the device at the other end of ZhBraceletService's
 * Bluetooth LE link), for runs without a band, e.g. under Robolectric's Bluetooth shadows. It is
 * not the band of the com.valbelia path. It offers the band's GATT service and answers each
 * command frame the way the band does: device info for a device info request, a bare
 * acknowledgement for everything else. It keeps no state and never measures.
 */
package com.melrenia.zhband;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class ZhBandStandIn {
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int HEAD = 0xAB;
    private static final int CMD_DEVICE_INFO = 0x01;

    /** What the stand-in reports about itself. */
    public static final int BATTERY = 80;
    public static final int TYPE = 1;
    public static final int VERSION = 0x0102;
    public static final String VERSION_NAME = "ZH-1.2";

    private ZhBandStandIn() {
    }

    /** The band's service: a write characteristic and a notify characteristic with its config. */
    public static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        return service;
    }

    /**
     * The band's reply to one whole command frame, or null for bytes that are no frame.
     */
    public static byte[] answer(byte[] command) {
        if (command == null || command.length < 4 || (command[0] & 0xFF) != HEAD) {
            return null;
        }
        int id = command[1] & 0xFF;
        if (id == CMD_DEVICE_INFO) {
            byte[] name = VERSION_NAME.getBytes(StandardCharsets.US_ASCII);
            int[] payload = new int[5 + name.length];
            payload[0] = BATTERY;
            payload[1] = TYPE;
            payload[2] = VERSION >> 8;
            payload[3] = VERSION & 0xFF;
            payload[4] = 1;
            for (int i = 0; i < name.length; i++) {
                payload[5 + i] = name[i];
            }
            return frame(id, payload);
        }
        return frame(id);
    }

    /** A frame the band sends on its own, e.g. a heart report during a measurement. */
    public static byte[] frame(int command, int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEAD);
        out.write(command);
        out.write(payload.length);
        for (int value : payload) {
            out.write(value);
        }
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xFF;
        }
        out.write(sum);
        return out.toByteArray();
    }
}
