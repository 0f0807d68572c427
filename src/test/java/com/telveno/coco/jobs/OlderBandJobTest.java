/*
 * Drives the older band screens from a signed-in account and checks three things: which command
 * frames reach the ZhBand device, what the bracelet service keeps, and what the server stores
 * under the user's band settings. bindZhBand starts the device and links the service, and it
 * leaves the device in the static zhBand field. heard then reads that device's received frames,
 * and tearDown stops it. Each test takes a frame count before it acts, so heard only looks at
 * frames sent after that point. tearDown also removes the band, clears the stored band entity,
 * logs out and idles the main looper, so no test inherits a sign-in or a pairing.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melrenia.zhband.ZhBandStandInDevice;
import com.melrenia.zhbraceletsdk.ZhBraceletUtils;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.DeviceActivity;
import com.telveno.coco.activity.DeviceReminderOthersActivity;
import com.telveno.coco.activity.DeviceScanActivity;
import com.telveno.coco.adapter.LeDeviceListAdapter;
import com.telveno.coco.application.ApplicationController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The older band screens (the ZhBracelet path: DeviceActivity, DeviceScanActivity,
 * DeviceReminderOthersActivity) against the ZhBand stand-in, from the app's start.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class OlderBandJobTest {

    /** CommandFactory's command ids, as the band reads them. */
    private static final int FIND_DEVICE = 0x09, NOT_DISTURB = 0x06, TAI_WAN = 0x0E, PO_HEART = 0x10, UNIT = 0x04,
            TIME_FORMAT = 0x05;

    /**
     * Static because the static helpers bindZhBand and heard use it; bindZhBand sets it and
     * tearDown stops and clears it after every test.
     */
    static ZhBandStandInDevice zhBand;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by signIn: element 0 goes to JobSteps.signIn, element 1 is the user id in the
     * settings path, and element 2 is the first argument of every JobSteps.call.
     */
    private String[] account;

    @After
    public void tearDown() {
        // Skipped when a test never bound a band, for example when it failed before bindZhBand or
        // did not need one.
        if (zhBand != null) zhBand.stop();
        zhBand = null;
        // what a sign-in and a pairing leave in the process for the next test
        com.telveno.coco.manager.BandManager.getInstance().removeBand();
        com.telveno.coco.util.SharedPreferencesUtils.setBandDeviceEntity(null);
        ((com.telveno.coco.application.MainApplication) app).logout();
        // Lets work posted by removeBand and logout run on the main looper before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The bracelet service the app's start bound (through the SDK application's own context). */
    static ZhBraceletService service() {
        ZhBraceletService service = ApplicationController.getInstance().getZhBraceletService();
        assertNotNull("the app's start binds ZhBraceletService", service);
        return service;
    }

    /**
     * Binds the band stand-in as the SDK's BindDevice does (the app posts the chosen band on
     * "BAND_SDK_TO_CONNECT", whose only subscriber refreshes the health tab); waits for the link.
     */
    static ZhBraceletService bindZhBand(Context context) throws Exception {
        ZhBraceletService service = service();
        zhBand = ZhBandStandInDevice.start(context);
        service.BindDevice(new BleDeviceWrapper(zhBand.getDevice(), ZhBandStandInDevice.NAME, -61));
        // The assertion below turns a wait that ended without a link into a failure with its own
        // message.
        JobSteps.waitFor(service::getBleConnectState);
        assertTrue("the band connected", service.getBleConnectState());
        return service;
    }

    /** The last frame of this command the band heard after the first {@code from}, or null. */
    static byte[] heard(int command, int from) {
        // Frames are in arrival order, so searching from the newest down makes the latest matching
        // frame win.
        List<byte[]> frames = zhBand.received();
        // With 5 frames and from = 3, only indices 4 and 3 are checked; if from equals the size,
        // the loop never runs and the result is null.
        for (int i = frames.size() - 1; i >= from; i--) {
            // Byte 1 holds the command id; masking with 0xFF compares it as unsigned, so ids of
            // 0x80 and above would also match.
            if ((frames.get(i)[1] & 0xFF) == command) return frames.get(i);
        }
        return null;
    }

    private JSONObject bandSettingsOnServer() throws Exception {
        // Returns null when the response body parses to nothing, which is why callers check for
        // null first.
        return JSON.parseObject(JobSteps.call(account[2], "GET", "setting/users/" + account[1] + "/band", null));
    }

    private boolean serverSays(String key) throws Exception {
        JSONObject saved = bandSettingsOnServer();
        // Boolean.TRUE.equals gives false both for a missing key and for an explicit false.
        return saved != null && Boolean.TRUE.equals(saved.getBoolean(key));
    }

    private void signIn() throws Exception {
        account = JobSteps.newAccount("Olive");
        JobSteps.signIn(account[0]);
    }

    @Test
    public void deviceScreenSendsEachSettingToTheBandAndKeepsIt() throws Exception {
        signIn();
        ZhBraceletService service = bindZhBand(app);
        Activity device = Robolectric.buildActivity(DeviceActivity.class, DeviceActivity.createIntent(app)).setup().get();
        // Taken after binding, so the frames exchanged while linking can never satisfy the heard
        // checks below.
        int from = zhBand.received().size();

        device.findViewById(R.id.ll_find_band).performClick();
        JobSteps.waitFor(() -> heard(FIND_DEVICE, from) != null);
        assertNotNull("find band reaches the band", heard(FIND_DEVICE, from));

        // hourly heart, wrist raise, do-not-disturb: each one reaches the band, is kept by the
        // SDK and saved to the server (one at a time: each save carries all three)
        device.findViewById(R.id.cb_monitor).performClick();
        JobSteps.waitFor(() -> serverSays("HourlyHrMonitor"));
        device.findViewById(R.id.cb_brighten).performClick();
        JobSteps.waitFor(() -> serverSays("LiftWristTurnOnBandScreen"));
        device.findViewById(R.id.cb_disturb).performClick();
        JobSteps.waitFor(() -> serverSays("DoNotDisturb"));
        // The server save and the frame to the band are separate paths, so the test waits for the
        // frame as well as the save.
        JobSteps.waitFor(() -> heard(NOT_DISTURB, from) != null);
        JSONObject saved = bandSettingsOnServer();
        assertEquals(Boolean.TRUE, saved.getBoolean("HourlyHrMonitor"));
        assertEquals(Boolean.TRUE, saved.getBoolean("LiftWristTurnOnBandScreen"));
        assertEquals(Boolean.TRUE, saved.getBoolean("DoNotDisturb"));
        for (int command : new int[]{PO_HEART, TAI_WAN, NOT_DISTURB}) {
            // Byte 3 of each frame is read as the setting's value; 1 is what an enabled setting
            // must carry.
            assertEquals("command " + command + " turned on", 1, heard(command, from)[3]);
        }
        // These service getters show that the SDK kept each state, beyond merely sending it.
        assertTrue(service.getPoHeart());
        assertTrue(service.getTaiWan());
        assertTrue(service.getNotDisturb());

        // units and 12/24 h: the screen's radio-group listener (its layout holds no such group,
        // and initEvent registers none, so the listener is called as a group would call it)
        RadioGroup units = new RadioGroup(device);
        RadioButton imperial = new RadioButton(device);
        imperial.setId(R.id.rb_imperical);
        RadioButton h24 = new RadioButton(device);
        h24.setId(R.id.rb_24h);
        units.addView(imperial);
        units.addView(h24);
        // Checking the button before calling the listener keeps the group's checked id equal to
        // the id passed, in case the listener reads the group.
        units.check(R.id.rb_imperical);
        ((RadioGroup.OnCheckedChangeListener) device).onCheckedChanged(units, R.id.rb_imperical);
        units.check(R.id.rb_24h);
        ((RadioGroup.OnCheckedChangeListener) device).onCheckedChanged(units, R.id.rb_24h);
        // Only TIME_FORMAT is waited on because the unit call was made first; the UNIT frame is
        // then read without a separate wait.
        JobSteps.waitFor(() -> heard(TIME_FORMAT, from) != null);
        assertEquals(1, heard(UNIT, from)[3]);
        assertEquals(1, heard(TIME_FORMAT, from)[3]);
        assertTrue(service.getUnit());
        assertTrue(service.getTimeFormat());
    }

    @Test
    public void scanListsTheBandAndChoosingOneUnbindsTheOldBandAndBindsIt() throws Exception {
        signIn();
        // Location permissions are granted up front, as the scan screen runs a scan under them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // without a bound band the device page sends the user to the scan
        Activity device = Robolectric.buildActivity(DeviceActivity.class, DeviceActivity.createIntent(app)).setup().get();
        // This intent is reused below to build the scan screen, so it carries exactly what the
        // device page sent.
        Intent next = shadowOf(device).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());

        // Binding before the scan gives the scan screen's item click a previously bound band to
        // unbind.
        ZhBraceletService service = bindZhBand(app);
        assertTrue(ZhBraceletUtils.DeviceIsBand(app));
        Activity scan = Robolectric.buildActivity(DeviceScanActivity.class, next).setup().get();
        ListView list = scan.findViewById(R.id.lv_device);
        LeDeviceListAdapter adapter = (LeDeviceListAdapter) list.getAdapter();
        JobSteps.waitFor(() -> adapter.getCount() > 0);
        int row = -1;
        // Keeps the last row whose address matches; row stays -1 if the band is not listed.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ZhBandStandInDevice.ADDRESS.equals(adapter.getDevice(i).getDeviceAddress())) row = i;
        }
        assertTrue("the band is listed", row >= 0);

        // Position and id are both the row index.
        list.performItemClick(adapter.getView(row, null, list), row, row);
        // the band bound before is unbound (forgotten), then the SDK binds the chosen one
        assertFalse(ZhBraceletUtils.DeviceIsBand(app));
        JobSteps.waitFor(() -> ZhBraceletUtils.DeviceIsBand(app) && service.getBleConnectState());
        assertTrue("the chosen band connected", service.getBleConnectState());
        // Gives the scan screen's posted finish time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void reminderOthersKeepsWhichPhoneNotificationsGoToTheBand() throws Exception {
        signIn();
        Activity others = Robolectric.buildActivity(DeviceReminderOthersActivity.class,
                DeviceReminderOthersActivity.createIntent(app)).setup().get();
        // without notification access the page offers to open its settings
        android.app.Dialog notice = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.telveno.library.ui.AlertDialog && app.getString(R.string.tips_title_notification_turn_on)
                        .equals(((TextView) d.findViewById(R.id.tvAlertDialogTitle)).getText().toString())).findFirst().get();
        notice.findViewById(R.id.btnAlertDialogPositive).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(others).getNextStartedActivity().getAction());
        // Lets the dialog dismiss and any work posted after the settings intent run before the
        // checkboxes are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        others.findViewById(R.id.cb_reminder_sms).performClick();
        // bandSettingsOnServer is called twice, once for the null check; String.valueOf turns a
        // missing array into "null", which never contains SMS.
        JobSteps.waitFor(() -> bandSettingsOnServer() != null
                && String.valueOf(bandSettingsOnServer().getJSONArray("BandVibrateOnNotification")).contains("SMS"));
        others.findViewById(R.id.cb_reminder_phonecall).performClick();
        JobSteps.waitFor(() -> serverSays("BandVibrateOnPhoneCall"));
        // The array order follows the click order: SMS was chosen first, then the phone call.
        assertEquals("[\"SMS\",\"Call\"]", bandSettingsOnServer().getJSONArray("BandVibrateOnNotification").toJSONString());

        // kept on the phone for the band's notification forwarding
        SharedPreferences kept = app.getSharedPreferences("zhbracelet_notifications", Context.MODE_PRIVATE);
        assertTrue(kept.getBoolean("sms", false));
        assertTrue(kept.getBoolean("call", false));
        assertFalse(kept.getBoolean("wx", false));

        // opened again, the page shows the saved choice
        Activity again = Robolectric.buildActivity(DeviceReminderOthersActivity.class,
                DeviceReminderOthersActivity.createIntent(app)).setup().get();
        // Waited on because the page may fill its checkboxes after setup returns.
        JobSteps.waitFor(() -> ((CheckBox) again.findViewById(R.id.cb_reminder_sms)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_reminder_sms)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_reminder_phonecall)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_reminder_wechat)).isChecked());
    }
}
