/*
 * Drives the singleton KCTBluetoothManager against a BT1Band started for each test under
 * Robolectric, checking scanning, connecting, framed command exchange, pairing, and refusal when
 * no link is open. One shared listener appends scanned devices, connect states and parsed reply
 * packets to lists, and the assertions read those lists by arrival position. After each
 * asynchronous step, idle() advances the main looper's clock so that posted work runs before the
 * lists are read.
 */
package com.valbelia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valbelia.bluetooth.band.BT1Band;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.MedicineRemindItem;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.command.BLEBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KCTBluetoothManagerTest {
    /**
     * Devices reported by onScanDevice, in discovery order; the scan test takes the first one
     * found.
     */
    private final List<BluetoothLeDevice> seen = new ArrayList<>();
    /**
     * Every state passed to onConnectState is kept, so a test can check either the first
     * transition or the latest.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Each frame the band sends back is parsed with Packet.parse and kept in the order it arrived.
     */
    private final List<Packet> replies = new ArrayList<>();
    /**
     * The manager comes from getInstance, so the same object can outlive a test; registering in
     * setUp and unregistering in tearDown keeps each test's lists apart.
     */
    private final IConnectListener listener = new IConnectListener() {
        @Override
        public void onCommand_d2a(byte[] data) {
            replies.add(Packet.parse(data));
        }

        @Override
        public void onScanDevice(BluetoothLeDevice device) {
            seen.add(device);
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
        }

        @Override
        public void onConnectState(int code, int state) {
            states.add(state);
        }
    };
    private KCTBluetoothManager manager;
    private BT1Band band;

    /**
     * The band is started before the manager is initialized and the listener is registered, so the
     * band is already present when a test scans or connects.
     */
    @Before
    public void setUp() {
        band = BT1Band.start(RuntimeEnvironment.getApplication());
        manager = KCTBluetoothManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.registerListener(listener);
    }

    /**
     * Closes the link before dropping the listener and stopping the band, then idles so that work
     * posted by close runs inside this test.
     */
    @After
    public void tearDown() {
        manager.close();
        manager.unregisterListener(listener);
        band.stop();
        idle(100);
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that come due within that
     * span; the tests use this in place of sleeping.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scanConnectAndCommandRoundTrip() {
        // The scan runs for 600 ms of looper time before it is stopped, and the band must be
        // reported within that window for seen to be non-empty.
        manager.scanDevice(true);
        idle(600);
        manager.scanDevice(false);
        assertFalse(seen.isEmpty());
        BluetoothLeDevice found = seen.get(0);
        assertEquals(BT1Band.ADDRESS, found.getAddress());
        assertEquals(1, found.getDeviceType());

        // Connects with the type and pairing flag the scan reported, so the pairing path is taken
        // only if the scanned device asks for it.
        manager.connect(found.getDevice(), found.getDeviceType(), found.shouldPairBeforeConnectGatt(), false, false);
        idle(200);
        // After 200 ms the manager must report state 3, and the first state the listener received
        // must be 2.
        assertEquals(3, manager.getConnectState());
        assertEquals(Integer.valueOf(2), states.get(0));
        assertEquals(1, manager.getDeviceType());

        // Returns true because a link is open; the no-band test expects false for the same kind of
        // call.
        assertTrue(manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_getFirmwareData_pack()));
        // longer than one write: sent in pieces, heard whole
        byte[] note = BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(1, "Anna: see you at the station at eight");
        // The return value is not checked here; delivery is proved later through band.received().
        manager.sendCommand_a2d(note);
        manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(BLEBluetoothManager.SYNC_HEART, "2024-03-05-00-00-00"));
        idle(200);

        // Replies arrive in the order the requests were sent: index 0 answers the firmware request
        // and index 2 answers the heart sync, while the notification at index 1 is checked on the
        // band's side instead.
        Packet firmware = replies.get(0);
        assertEquals(BLEBluetoothManager.DEVICE_FIRMWARE, firmware.getDataType());
        assertEquals(BT1Band.FIRMWARE_VERSION, new String(firmware.getData(), StandardCharsets.US_ASCII));
        assertEquals(Packet.parse(note).toString(), band.received().get(1).toString());
        assertEquals(BLEBluetoothManager.HISTORY_HEART, replies.get(2).getDataType());
        // The sync reply must carry 144 * 7 = 1008 bytes of heart history.
        assertEquals(144 * 7, replies.get(2).getData().length);

        // A one-slot array lets the lambdas record the outcome, because captured locals must be
        // effectively final; it ends up holding "ok" on success or the error otherwise.
        final Object[] result = new Object[1];
        manager.medicineRemindPush(v -> result[0] = "ok", e -> result[0] = e,
                new MedicineRemindItem("Aspirin 2.5 mg oral", new Date()));
        idle(200);
        assertEquals("ok", result[0]);

        // After disconnecting, the state drops to 0, yet getConnectDevice still returns the last
        // device.
        manager.disConnect_a2d();
        idle(100);
        assertEquals(0, manager.getConnectState());
        assertNotNull(manager.getConnectDevice());
    }

    @Test
    public void bandAskingToPairIsBondedBeforeTheLinkOpens() {
        // Connects straight to the band's device with the pairing flag set, skipping the scan.
        BluetoothDevice device = band.getDevice();
        // The device shadow does not create the bond at this point, so the last reported state is
        // 10.
        manager.connect(device, 1, true, false, false);
        idle(50);
        assertEquals(Integer.valueOf(10), states.get(states.size() - 1));   // the stack refused to bond

        // Once the shadow allows bond creation, the second attempt stops at state 7 until a
        // bond-state broadcast arrives.
        shadowOf(device).setCreatedBond(true);
        manager.connect(device, 1, true, false, false);
        idle(50);
        assertEquals(7, manager.getConnectState());

        // A BOND_BONDED broadcast for this device lets the manager continue; state 9 must be
        // reported along the way, and the manager ends in state 3.
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(bonded);
        idle(200);
        assertTrue(states.contains(9));
        assertEquals(3, manager.getConnectState());
    }

    @Test
    public void commandWithoutBandIsNotSent() {
        final Object[] result = new Object[1];
        // With no band connected, the reminder push must end in the error callback with an
        // IOException.
        manager.medicineRemindPush(v -> result[0] = "ok", e -> result[0] = e);
        idle(50);

        // Both a real command and a null command are refused when there is no link.
        assertFalse(manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_findDevice_pack()));
        assertFalse(manager.sendCommand_a2d(null));
        assertTrue(result[0] instanceof java.io.IOException);
        // No frame reached the band from any of the attempts.
        assertTrue(band.received().isEmpty());
    }
}
