/*
 * Registers a recorder on the default EventBus, starts KCTBluetoothService through Robolectric and
 * feeds handleReply three device replies: a firmware version as ASCII bytes, a battery level as
 * one byte and a firmware-update flag. It then checks that Controller's device service stored the
 * version without its leading "V" and a battery of 87. It also checks that subscribers received a
 * firmware event and then an ota event, with nothing recorded for battery.
 */
package com.telveno.coco.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.eventbusmodel.MessageEvent;
import com.valbelia.bluetooth.pkt.FunDo;
import com.valbelia.command.BLEBluetoothManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KCTBluetoothServiceTest {

    /**
     * EventBus picks the on method by its parameter type. A plain MessageEvent is recorded as
     * "message=object", so the update reply appears as "ota=true".
     */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent e) {
            got.add(e.getMessage() + "=" + e.getObject());
        }

        @Subscribe
        public void on(MessageEvent.FirmwareInfo e) {
            got.add("firmware=" + e.version);
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        // The default bus is shared by the whole process, so this instance is removed in tearDown
        // to keep it from collecting events in other tests.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void bandRepliesReachDeviceServiceAndSubscribers() {
        KCTBluetoothService service = Robolectric.setupService(KCTBluetoothService.class);

        service.handleReply(new FunDo.LeCommand(BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_FIRMWARE,
                "V1.2.6".getBytes(StandardCharsets.US_ASCII)));
        // The single byte 87 becomes the battery value 87 that is asserted below.
        service.handleReply(new FunDo.LeCommand(BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_BATTERY,
                new byte[]{(byte) 87}));
        service.handleReply(new FunDo.LeCommand(BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_FIRMWARE_UPDATE,
                new byte[]{1}));

        assertEquals("1.2.6", Controller.getDeviceService().getVersion());
        assertEquals(Integer.valueOf(87), Controller.getDeviceService().getBattery());
        assertEquals("[firmware=V1.2.6, ota=true]", events.got.toString());
    }
}
