/*
 * Drives ZhBraceletService over Robolectric's Bluetooth GATT shadows, with ZhBandStandIn supplying
 * the band's GATT service and its replies. bind makes the service connect, adds that GATT service
 * to the newest GATT object and reports the link as up. Tests then compare the bytes the service
 * last wrote with CommandFactory frames and feed band data in through the notify characteristic.
 * Two listener-filled lists record what the service reported. Persistence is checked by building a
 * second service, which reads what the first stored.
 */
package com.melrenia.zhbraceletsdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.melrenia.zhband.ZhBandStandIn;
import com.melrenia.zhbraceletsdk.ZhBraceletUtils;
import com.melrenia.zhbraceletsdk.bean.AlarmInfo;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.bean.DeviceInfo;
import com.melrenia.zhbraceletsdk.bean.HeartInfo;
import com.melrenia.zhbraceletsdk.bean.MedicalInfo;
import com.melrenia.zhbraceletsdk.bean.SitInfo;
import com.melrenia.zhbraceletsdk.linstener.ConnectorListener;
import com.melrenia.zhbraceletsdk.linstener.SimplePerformerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ZhBraceletService over Robolectric's Bluetooth LE shadows, with the band stand-in at the other
 * end of the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhBraceletServiceTest {
    private static final String ADDRESS = "11:22:33:44:55:66";

    private BluetoothDevice device;
    private ZhBraceletService service;
    /**
     * Connection events, in arrival order, as "connect ADDRESS" or "disconnect ADDRESS".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Performer callbacks in arrival order: the parsed bean, or the string "complete" or "photo".
     */
    private final List<Object> responses = new ArrayList<>();

    @Before
    public void setUp() {
        // Turned on before any service is built, because a service created later in a test
        // reconnects to a remembered band on create
        // (serviceStartReconnectsTheBandBoundInAnEarlierRun).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        service = Robolectric.buildService(ZhBraceletService.class).create().get();
        service.addConnectorListener(new ConnectorListener() {
            @Override
            public void onConnect(String deviceAddress) {
                events.add("connect " + deviceAddress);
            }

            @Override
            public void onDisconnect(String deviceAddress) {
                events.add("disconnect " + deviceAddress);
            }
        });
        service.addSimplePerformerListenerLis(new SimplePerformerListener() {
            @Override
            public void onResponseDeviceInfo(DeviceInfo deviceInfo) {
                responses.add(deviceInfo);
            }

            @Override
            public void onResponseHeartInfo(HeartInfo heartInfo) {
                responses.add(heartInfo);
            }

            @Override
            public void onResponseComplete() {
                responses.add("complete");
            }

            @Override
            public void onResponsePhoto() {
                responses.add("photo");
            }
        });
    }

    private BluetoothGatt bind() {
        // Each connect the service makes leaves another BluetoothGatt on the device's shadow.
        service.BindDevice(new BleDeviceWrapper(device, "ZH", -50));
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The last one is taken because a service created earlier may already have opened a
        // connection to this device.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Added before the connection change, so that a service discovery started on connect
        // already finds ZhBandStandIn's service and its characteristics.
        shadowOf(gatt).addDiscoverableService(ZhBandStandIn.service());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    private static byte[] written(BluetoothGatt gatt) {
        // Only the newest write is returned, so each assertion right after a setter checks that
        // setter's frame.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** Delivers bytes on the band's notify characteristic. */
    private static void notifyFromBand(BluetoothGatt gatt, byte[] value) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCharacteristic notify = gatt.getService(ZhBandStandIn.SERVICE_UUID)
                .getCharacteristic(ZhBandStandIn.NOTIFY_UUID);
        // The value is set first, then the service's own GATT callback gets
        // onCharacteristicChanged, as when the band notifies.
        notify.setValue(value);
        shadow.getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    private static void bandAnswers(BluetoothGatt gatt) {
        // ZhBandStandIn builds the reply for whichever command the service wrote last.
        notifyFromBand(gatt, ZhBandStandIn.answer(written(gatt)));
    }

    @Test
    public void bindConnectsAndRemembersTheBand() {
        bind();

        assertTrue(service.getBleConnectState());
        assertEquals(Arrays.asList("connect " + ADDRESS), events);
        // Binding stores the band in the app's settings, so DeviceIsBand turns true for any
        // context.
        assertTrue(ZhBraceletUtils.DeviceIsBand(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void findBandSendsFindCommandAndBandAcknowledges() {
        BluetoothGatt gatt = bind();

        service.findDevice();

        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_FIND_DEVICE), written(gatt));
        bandAnswers(gatt);
        // The band's acknowledgement of the find command comes back as a single
        // onResponseComplete.
        assertEquals(Arrays.<Object>asList("complete"), responses);
    }

    @Test
    public void deviceTogglesReachTheBandAndOutliveTheService() {
        BluetoothGatt gatt = bind();

        service.setPoHeart(true);
        // Each toggle goes out with 1 for true and 0 for false (see setTimeFormat(false) below).
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_PO_HEART, 1), written(gatt));
        service.setTaiWan(true);
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_TAI_WAN, 1), written(gatt));
        service.setNotDisturb(true);
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_NOT_DISTURB, 1), written(gatt));
        service.setUnit(true);
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_UNIT, 1), written(gatt));
        service.setTimeFormat(false);
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_TIME_FORMAT, 0), written(gatt));

        // A fresh instance reads the stored toggles, so the values outlive the service that set
        // them.
        ZhBraceletService next = Robolectric.buildService(ZhBraceletService.class).create().get();
        assertTrue(next.getPoHeart());
        assertTrue(next.getTaiWan());
        assertTrue(next.getNotDisturb());
        assertTrue(next.getUnit());
        assertFalse(next.getTimeFormat());
    }

    @Test
    public void sitAndMedicineRemindersAreSentAndKept() {
        BluetoothGatt gatt = bind();

        service.setSitInfo(new SitInfo(8, 1, 22, 0, 1, true));
        // The SitInfo fields go into the frame in constructor order: start 8:01, end 22:00, period
        // 1, and enabled as 1.
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_SIT_REMINDER, 8, 1, 22, 0, 1, 1), written(gatt));
        service.setMedicalInfo(new MedicalInfo(8, 0, 22, 0, 4, false));
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_MEDICAL_REMINDER, 8, 0, 22, 0, 4, 0), written(gatt));

        ZhBraceletService next = Robolectric.buildService(ZhBraceletService.class).create().get();
        SitInfo sit = next.getSitInfo();
        assertEquals(8, sit.getSitStartHour());
        assertEquals(1, sit.getSitStartMin());
        assertEquals(22, sit.getSitEndHour());
        assertTrue(sit.getSitEnable());
        MedicalInfo medical = next.getMedicalInfo();
        assertEquals(4, medical.getMedicalPeriod());
        assertFalse(medical.getMedicalEnable());
    }

    @Test
    public void unbindForgetsTheBandAndReportsTheDisconnect() {
        bind();

        // After the unbind, the link drop is simulated so that the service's GATT callback reports
        // the disconnect.
        service.UnBindDevice();
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);

        assertFalse(ZhBraceletUtils.DeviceIsBand(RuntimeEnvironment.getApplication()));
        assertFalse(service.getBleConnectState());
        assertEquals(Arrays.asList("connect " + ADDRESS, "disconnect " + ADDRESS), events);
    }

    @Test
    public void deviceInfoReplyIsParsed() {
        BluetoothGatt gatt = bind();

        service.getDeviceInfo();
        bandAnswers(gatt);

        // The device-info reply is the first and only response.
        DeviceInfo info = (DeviceInfo) responses.get(0);
        assertEquals(ZhBandStandIn.BATTERY, info.getDeviceBattery());
        assertEquals(ZhBandStandIn.VERSION, info.getDeviceVersionNumber());
        assertEquals(ZhBandStandIn.VERSION_NAME, info.getDeviceVersionName());
        assertTrue(info.isSupportWeather());
    }

    @Test
    public void replyFramesAreJoinedAcrossNotificationsAndBadOnesDropped() {
        BluetoothGatt gatt = bind();
        // A well-formed acknowledgement of a find-device command.
        byte[] ack = ZhBandStandIn.answer(CommandFactory.findDevice());
        byte[] bad = ack.clone();
        // Changing the last byte makes the frame invalid, and it is expected to give no response.
        bad[bad.length - 1]++;

        notifyFromBand(gatt, bad);
        // Only the first two bytes arrive at first, so nothing is reported yet. The rest, sent
        // next, completes the frame, so the service must keep partial frames between
        // notifications.
        notifyFromBand(gatt, Arrays.copyOfRange(ack, 0, 2));
        assertTrue(responses.isEmpty());
        notifyFromBand(gatt, Arrays.copyOfRange(ack, 2, ack.length));

        assertEquals(Arrays.<Object>asList("complete"), responses);
    }

    @Test
    public void heartReportsCountOnlyWhileMeasuringAndAreAveraged() {
        BluetoothGatt gatt = bind();
        // Reports sent before openMeasurement are ignored.
        notifyFromBand(gatt, ZhBandStandIn.frame(CommandFactory.REPORT_HEART, 70, 120, 80));
        assertTrue(responses.isEmpty());

        service.openMeasurement();
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_MEASUREMENT, 1), written(gatt));
        notifyFromBand(gatt, ZhBandStandIn.frame(CommandFactory.REPORT_HEART, 70, 120, 80));
        // Trace: 70 is kept and reported as 70; 10 is rejected and gives no response; 80 is kept
        // and reported as (70+80)/2 = 75. The last report's SBP (121) is reported as it stands, so
        // two responses are expected.
        notifyFromBand(gatt, ZhBandStandIn.frame(CommandFactory.REPORT_HEART, 10, 120, 80));
        notifyFromBand(gatt, ZhBandStandIn.frame(CommandFactory.REPORT_HEART, 80, 121, 81));

        assertEquals(2, responses.size());
        assertEquals(70, ((HeartInfo) responses.get(0)).getHeartInfoHR());
        assertEquals(75, ((HeartInfo) responses.get(1)).getHeartInfoHR());
        assertEquals(121, ((HeartInfo) responses.get(1)).getHeartInfoSBP());
    }

    @Test
    public void bandShutterCountsOnlyWithPhotoOn() {
        BluetoothGatt gatt = bind();
        // A shutter press before setPhoto(true) gives no response.
        notifyFromBand(gatt, ZhBandStandIn.frame(CommandFactory.REPORT_PHOTO));
        assertTrue(responses.isEmpty());

        service.setPhoto(true);
        notifyFromBand(gatt, ZhBandStandIn.frame(CommandFactory.REPORT_PHOTO));

        assertEquals(Arrays.<Object>asList("photo"), responses);
    }

    @Test
    public void withoutLinkSettingsAreKeptButNothingIsWritten() {
        // No band was bound, so no GATT exists to write to. The value 500 is still stored, raised
        // to 1000.
        service.setSportTarget(500);

        assertEquals(1000, service.getSportTarget());
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void sportTargetIsClampedBeforeSending() {
        BluetoothGatt gatt = bind();

        service.setSportTarget(250000);

        // 250000 is lowered to 100000, which is 0x0186A0 and goes out as the three big-endian
        // bytes 0x01, 0x86, 0xA0.
        assertEquals(100000, service.getSportTarget());
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x07, 3, 0x01, (byte) 0x86, (byte) 0xA0, (byte) 0xDC}, written(gatt));
    }

    @Test
    public void alarmsAreSavedSentAndReadBack() {
        BluetoothGatt gatt = bind();
        // addAlarmData returns the extended list; getAlarmData starts from what is stored, which
        // is empty in a fresh run.
        ArrayList<AlarmInfo> alarms = service.addAlarmData(service.getAlarmData(), new AlarmInfo(7, 30, (byte) 0x1F, true));
        alarms = service.addAlarmData(alarms, new AlarmInfo(9, 0, (byte) 0, false));

        service.saveAlarmData(alarms);

        // The alarm count (2) comes first, then four bytes per alarm: hour, minute, day mask, and
        // enabled as 1 or 0.
        assertArrayEquals(CommandFactory.frame(CommandFactory.CMD_ALARMS, 2, 7, 30, 0x1F, 1, 9, 0, 0, 0), written(gatt));
        ArrayList<AlarmInfo> read = Robolectric.buildService(ZhBraceletService.class).create().get().getAlarmData();
        assertEquals(2, read.size());
        assertEquals(30, read.get(0).getAlarmMinute());
        // Mask 0x1F has bits 0–4 set, so the first five days are true and the last two false.
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, false}, service.getCheckBoolean(read.get(0).getAlarmCheck()));
        assertFalse(read.get(1).getAlarmEnable());
    }

    @Test
    public void serviceStartReconnectsTheBandBoundInAnEarlierRun() {
        bind();
        int gattsBefore = shadowOf(device).getBluetoothGatts().size();

        // Creating a second service with a band still bound opens one more GATT to it.
        Robolectric.buildService(ZhBraceletService.class).create().get();

        assertEquals(gattsBefore + 1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void unreadableAlarmItemsAreSkipped() {
        // Only the first item, with four numeric fields, is expected to survive: "x" is not a
        // number and "8,0" has two fields.
        assertEquals(1, AlarmUtil.parseAlarms("7,30,31,1;x,1,2,3;8,0").size());
        // An empty string gives an empty list, not an error.
        assertTrue(AlarmUtil.parseAlarms("").isEmpty());
    }
}
