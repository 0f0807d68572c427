/*
 * Drives the band features of the app end to end from sign-in, with BT1Band acting as the paired
 * band and recording every packet it receives. Each test signs a fresh account in, usually pairs
 * the band through the scan screen, and opens real activities through start. It then waits for
 * packets the band heard, server records or screen state. setUp clears any band left in
 * BandManager and in preferences and starts the band. tearDown destroys the opened screens newest
 * first, closes the Bluetooth link, stops the band, clears the published firmware and logs out, so
 * that state does not carry into the next test.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.JobSteps.linkEmergencyContact;
import static com.telveno.coco.jobs.JobSteps.newAccount;
import static com.telveno.coco.jobs.JobSteps.signIn;
import static com.telveno.coco.jobs.SettingsJobTest.clickable;
import static com.telveno.coco.jobs.SettingsJobTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.AboutActivity;
import com.telveno.coco.activity.BT1ScanActivity;
import com.telveno.coco.activity.BaseMainTabActivity;
import com.telveno.coco.activity.EctCallActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.activity.QRScannerActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.fragment.setting.AboutFragment;
import com.telveno.coco.fragment.setting.DeviceInfoFragment;
import com.telveno.coco.fragment.setting.FirewareUpdateFragment;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.service.NotificationService;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.vo.DeviceSettingsVo;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.manager.CacheManager;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.KCTDfuService;
import com.valbelia.bluetooth.band.BT1Band;
import com.valbelia.bluetooth.band.BT1BootLoader;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.command.BLEBluetoothManager;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The band jobs from sign-in: notifications, find, remove, SOS and its cancel, add by QR code, device info, firmware, about. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class BandJobTest {

    /**
     * The band is started anew in every setUp and collects every packet the phone sends, which
     * heardSince filters.
     */
    private Application app;
    private BT1Band band;
    /** The screens a test opened, destroyed after it so that none of them hears the next test's band. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so scanning, file writes and calls proceed without permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // Clearing the manager and the stored band entity first means pairing in each test starts
        // from no band.
        BandManager.getInstance().removeBand();
        SharedPreferencesUtils.setBandDeviceEntity(null);
        band = BT1Band.start(app);
    }

    @After
    public void tearDown() {
        // Walks the list backwards, so later screens are torn down before the ones that opened
        // them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                // Moves each screen through pause, stop and destroy in lifecycle order. The
                // controller throws for a screen already past these steps, and the catch ignores
                // that.
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself
            }
        }
        // Closing the link, stopping the band and clearing the published firmware reset what the
        // tests share. The 100 ms idle lets callbacks from the close run before the band entries
        // are cleared.
        KCTBluetoothManager.getInstance().close();
        band.stop();
        CocoTestRunner.backend().publishFirmware(null, null, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BandManager.getInstance().removeBand();
        SharedPreferencesUtils.setBandDeviceEntity(null);
        ((MainApplication) app).logout();
    }

    /**
     * Every screen built here is recorded for tearDown, so activities must be opened through this
     * helper to be destroyed after the test.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Signs the account in and pairs the band from the scan screen; returns the main tab intent. */
    private Intent signedInWithBand(String[] account) throws Exception {
        // signIn gives the main tab intent without starting it. The scan screen is started here
        // and the first listed device is clicked.
        Intent main = signIn(account[0]);
        android.widget.ListView list = start(BT1ScanActivity.class, null).findViewById(R.id.listview_scan);
        waitFor("the band in the scan list", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Pairing counts as done only once BandManager's current device carries the band's
        // address.
        waitFor("the band recorded", () -> BandManager.getInstance().getCurrentDevice() != null
                && BT1Band.ADDRESS.equals(BandManager.getInstance().getCurrentDevice().getDeviceAddress()));
        return main;
    }

    /**
     * Keeps the packets received from index from onward that match both the packet type and the
     * data key. Callers take from as received().size() before an action, so only packets caused by
     * that action count. For example, with from 10 and 12 received, only packets 10 and 11 are
     * examined.
     */
    private List<Packet> heardSince(int from, int type, int key) {
        List<Packet> all = band.received(), out = new ArrayList<>();
        for (Packet p : all.subList(from, all.size())) {
            if (p.getType() == type && p.getDataType() == key) out.add(p);
        }
        return out;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Idles first so pending fragment transactions commit, then returns the fragment hosted in the
     * content view.
     */
    private static Fragment page(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.ll_content_view);
    }

    private Activity settingPage(int title) {
        // The page is opened through BaseSettingActivity.startActivity with the given title
        // string; the tests then check which fragment it hosts.
        return start(BaseSettingActivity.class, BaseSettingActivity.startActivity(app, null, app.getString(title)));
    }

    /** The settings tab's item with the given title, laid out so that its row can be clicked. */
    private static View settingItem(Activity main, String title) {
        // Gives the list an exact 1080 by 4000 size and lays it out. Without a layout pass the
        // RecyclerView has no child rows to search.
        RecyclerView items = main.findViewById(R.id.rv_setting_item);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        for (int i = 0; i < items.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            items.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            // The first row containing the title text is passed to SettingsJobTest.clickable to
            // get the view to click.
            if (!found.isEmpty()) return clickable(items.getChildAt(i));
        }
        throw new AssertionError("no settings item " + title);
    }

    private static StatusBarNotification posted(String pkg, String title, String body) {
        // Builds a posted notification from package pkg with id 1, no tag and the current user.
        // Only the title and text extras are filled.
        Notification n = new Notification();
        n.extras.putString(Notification.EXTRA_TITLE, title);
        n.extras.putString(Notification.EXTRA_TEXT, body);
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void phoneNotificationsChosenInSettingsReachTheBand() throws Exception {
        // Index 0 of the account array is what signIn takes; index 1 and index 2 are used for
        // server paths and calls elsewhere in this class.
        String[] user = newAccount("Nia");
        signedInWithBand(user);
        // The settings NotificationsFragment keeps: calls on, SMS forwarded, Twitter not.
        DeviceSettingsVo settings = new DeviceSettingsVo();
        settings.setBandVibrateOnPhoneCall(true);
        settings.setBandVibrateOnNotification(new String[]{"SMS"});
        // Saved under the signed-in user's id, so the listener's lookup for the current user finds
        // these settings.
        CacheManager.getInstance().save(DeviceSettingsVo.class, settings, ApplicationController.getInstance().getCurrentUserId());
        // The listener is created directly and not bound by the system, so its callback is invoked
        // by hand below.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // Packets counted from here on come only from the two notifications posted next.
        int from = band.received().size();

        // The package that was not chosen is posted first, so any packet it caused would already
        // be recorded when the final check runs.
        listener.onNotificationPosted(posted("com.twitter.android", "Bo", "a tweet"));
        listener.onNotificationPosted(posted("com.android.mms", "Bo", "Dinner at 7"));
        waitFor("the SMS on the band", () -> !heardSince(from, BLEBluetoothManager.TYPE_NOTIFICATION, NotificationService.NOTIFICATION_SMS).isEmpty());
        Packet sms = heardSince(from, BLEBluetoothManager.TYPE_NOTIFICATION, NotificationService.NOTIFICATION_SMS).get(0);
        // The SMS packet carries only the body, encoded as UTF-8, and not the title.
        assertEquals("Dinner at 7", new String(sms.getData(), StandardCharsets.UTF_8));
        assertTrue("a package not chosen is not forwarded",
                heardSince(from, BLEBluetoothManager.TYPE_NOTIFICATION, NotificationService.NOTIFICATION_TWITTER).isEmpty());
    }

    @Test
    public void settingsTabFindsThenRemovesTheBand() throws Exception {
        String[] user = newAccount("Fay");
        signedInWithBand(user);
        // Index 1 fills the user part of the path and index 2 is handed to JobSteps.call, as
        // everywhere in this class.
        String bandPath = "setting/users/" + user[1] + "/band";
        // The server must already hold the band record written during pairing.
        assertEquals("BT1", JSON.parseObject(JobSteps.call(user[2], "GET", bandPath, null)).getString("DeviceName"));
        // Opens the main screen directly on its settings tab.
        Intent tab = MainTabActivity.createIntent(app).putExtra(BaseMainTabActivity.TAB_POSITION, BaseMainTabActivity.TAB_SETTING);
        Activity main = start(MainTabActivity.class, tab);
        // The device card shows the band's label only after the tab has loaded the paired device.
        waitFor("the band card", () -> app.getString(R.string.label_device_bt1).equals(text(main.findViewById(R.id.tv_device_name))));
        int from = band.received().size();

        // Find band: the band hears the find command, the phone says so.
        settingItem(main, app.getString(R.string.find_device)).performClick();
        waitFor("the find command", () -> !heardSince(from, BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_FIND).isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Drains every activity the tab started, so the later peek sees only the page opened by
        // removing the band.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the tab opened by itself
        }

        // Remove band (the card's replace action, confirmed): unpaired, server record and local band gone.
        main.findViewById(R.id.ll_bind_new_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        // Removal counts as finished once a new page has been started, and only then are the band
        // entries checked as cleared.
        waitFor("the add-device page", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertNull(BandManager.getInstance().getCurrentDevice());
        assertNull(SharedPreferencesUtils.getBandDeviceEntity());
        Activity next = start(BaseSettingActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("com.telveno.coco.fragment.setting.AddDeviceFragment", page(next).getClass().getName());
        // The link may close after the page opens, hence the separate wait.
        waitFor("the link closed", () -> KCTBluetoothManager.getInstance().getConnectState() != KCTBluetoothManager.STATE_CONNECTED);
        String record = JobSteps.call(user[2], "GET", bandPath, null);
        // A missing record can come back as an empty body or as the literal null.
        assertTrue("server band record gone: " + record, record.trim().isEmpty() || "null".equals(record.trim()));
    }

    /** The caree, with Tom as emergency contact, signed in with the band on the Emergency tab. */
    private Activity emergencyTab(String[] caree) throws Exception {
        // Tom's account is created and linked before the caree signs in, so the tab lists exactly
        // one contact.
        linkEmergencyContact(caree, newAccount("Tom"));
        Activity main = start(MainTabActivity.class, signedInWithBand(caree));
        // Switches to the emergency tab, whose contact list fills asynchronously.
        main.findViewById(R.id.llBottomTabTab1).performClick();
        waitFor("the emergency contact", () -> {
            android.widget.LinearLayout contacts = main.findViewById(R.id.ll_ect_members);
            return contacts != null && contacts.getChildCount() == 1;
        });
        return main;
    }

    /** Whether the user's own emergency session is active on the server (false while there is none). */
    private static boolean sessionActive(String[] user) {
        try {
            // Reads the Active flag of the user's own session. Any failure of the call or the
            // parse, including an AssertionError from JobSteps.call, counts as not active, so the
            // check can be polled both before and after a session exists.
            return JSON.parseObject(JobSteps.call(user[2], "GET", "emergency/users/" + user[1] + "/ect/members?ec-id=" + user[1], null))
                    .getBooleanValue("Active");
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    @Test
    public void bandSosStartsTheWearersSessionAndItsCancelEndsIt() throws Exception {
        String[] wearer = newAccount("Eve");
        Activity main = emergencyTab(wearer);
        // The band raises SOS, and the tab is expected to hide the care team button while a
        // session runs.
        band.sos(true);
        waitFor("the session on the tab", () -> main.findViewById(R.id.btn_ect_care_team).getVisibility() == View.GONE);
        assertTrue("the session started on the server", sessionActive(wearer));
        // Turning SOS off from the band must end the session on the server and bring the button
        // back.
        band.sos(false);
        waitFor("the session ended", () -> !sessionActive(wearer));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ect_care_team).getVisibility());
    }

    @Test
    public void leavingTheEmergencySessionCancelsSosOnTheBand() throws Exception {
        Activity main = emergencyTab(newAccount("Ida"));
        main.findViewById(R.id.btn_ect_care_team).performClick();
        Intent calling = null;
        // Drains every started activity and keeps the last one aimed at EctCallActivity, since the
        // tab may start others as well.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && EctCallActivity.class.getName().equals(i.getComponent().getClassName())) calling = i;
        }
        assertNotNull("the calling screen opens", calling);
        // Only packets sent after the call screen opens are examined below.
        int from = band.received().size();

        Activity callScreen = start(EctCallActivity.class, calling);
        callScreen.findViewById(R.id.ly_cancel).performClick();
        // Confirms leaving the session in the dialog the cancel button shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        // The band's SOS is cancelled, and the SOS line the band shows is cleared (SOSService.stop).
        waitFor("the SOS cancel", () -> !heardSince(from, BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_CANCEL_SOS).isEmpty());
        waitFor("the SOS line cleared", () -> !heardSince(from, BLEBluetoothManager.TYPE_SETTING, BLEBluetoothManager.SET_ADDITIONAL_TEXT).isEmpty());
        // The first SET_ADDITIONAL_TEXT packet after the cancel must carry exactly the single byte
        // 2.
        assertArrayEquals(new byte[]{2}, heardSince(from, BLEBluetoothManager.TYPE_SETTING, BLEBluetoothManager.SET_ADDITIONAL_TEXT).get(0).getData());
    }

    @Test
    public void addDevicePageAddsTheBandByQrCode() throws Exception {
        signIn(newAccount("Quin")[0]);
        // Opens the add-device page and picks the band entry, which must start the scan screen.
        Activity add = settingPage(R.string.label_add_device);
        add.findViewById(R.id.ll_device_bt).performClick();
        Intent scanIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(BT1ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        Activity scan = start(BT1ScanActivity.class, scanIntent);

        // The scan screen's top bar menu button opens the QR scanner.
        scan.findViewById(R.id.topbar).findViewById(R.id.btn_topBar_menu).performClick();
        Intent qrIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), qrIntent.getComponent().getClassName());
        QRScannerActivity qr = start(QRScannerActivity.class, qrIntent);
        // The camera reads the code printed on the band: its address without colons.
        qr.onQRCodeRead(BT1Band.ADDRESS.replace(":", ""), new PointF[0]);
        // A successful read finishes the scanner at once and leaves its result intent for the scan
        // screen.
        assertTrue(qr.isFinishing());
        // Robolectric does not pass results between activities on its own, so the scanner's result
        // is delivered to the scan screen by hand.
        shadowOf(scan).receiveResult(qrIntent, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        // The scan screen must both record the band and connect to it.
        waitFor("the band connected and recorded", () -> BandManager.getInstance().getCurrentDevice() != null
                && BT1Band.ADDRESS.equals(BandManager.getInstance().getCurrentDevice().getDeviceAddress())
                && KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED);
    }

    @Test
    public void deviceInfoAndAboutShowTheBand() throws Exception {
        signedInWithBand(newAccount("Dee"));
        Activity info = settingPage(R.string.title_device_info);
        assertTrue(page(info) instanceof DeviceInfoFragment);
        // The version reaches the page asynchronously, hence the wait before the address and
        // remove button are checked.
        waitFor("the band's firmware", () -> "1.2.6".equals(text(info.findViewById(R.id.tv_current_version))));
        assertEquals(BT1Band.ADDRESS, text(info.findViewById(R.id.tv_device_id)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_remove_device).getVisibility());

        Activity about = settingPage(R.string.title_about);
        assertTrue(page(about) instanceof AboutFragment);
        // Both about screens format the band's address into the same resource string.
        assertEquals(String.format(app.getString(R.string.about_band_bluetooth_address), BT1Band.ADDRESS),
                text(about.findViewById(R.id.tv_band_bluetooth_address)));
        assertEquals(String.format(app.getString(R.string.about_band_name), "BT1"), text(about.findViewById(R.id.tv_band_name)));

        Activity aboutActivity = start(AboutActivity.class, AboutActivity.createIntent(app));
        assertEquals(String.format(app.getString(R.string.about_band_bluetooth_address), BT1Band.ADDRESS),
                text(aboutActivity.findViewById(R.id.tv_band_bluetooth_address)));
    }

    @Test
    public void firmwareUpdateDownloadsTheImageAndSendsItToTheBandsBootLoader() throws Exception {
        // Published before sign-in, so the device info page finds 1.3.0, which is newer than the
        // band's 1.2.6, and offers the upgrade.
        CocoTestRunner.backend().publishFirmware("1.3.0", firmwareZip("1.3.0"), false);
        signedInWithBand(newAccount("Uma"));
        Activity info = settingPage(R.string.title_device_info);
        waitFor("the upgrade offered", () -> info.findViewById(R.id.tv_upgrade).getVisibility() == View.VISIBLE
                && "1.2.6".equals(text(info.findViewById(R.id.tv_current_version))));

        info.findViewById(R.id.rl_fireware_update).performClick();
        assertTrue(page(info) instanceof FirewareUpdateFragment);
        // Packets counted from here on are caused by the update button.
        int from = band.received().size();
        info.findViewById(R.id.bt_update).performClick();
        // Downloaded from the server, the band is told to restart for the update, and the DFU
        // service is started for its boot loader's address with the downloaded image.
        waitFor("the update request", () -> !heardSince(from, BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_FIRMWARE_UPDATE).isEmpty());
        // A one-element array lets the lambda store the intent it finds.
        final Intent[] dfu = new Intent[1];
        waitFor("the DFU service started", () -> {
            // Drains the started services on each poll and keeps the last DFU service intent.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && KCTDfuService.class.getName().equals(i.getComponent().getClassName())) dfu[0] = i;
            }
            return dfu[0] != null;
        });
        // The band has switched to its boot loader, whose separate address the DFU intent must
        // target.
        assertTrue(band.inDfuMode());
        assertEquals(BT1BootLoader.ADDRESS, dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));

        // The system runs the service: the boot loader takes the init packet and the image, the
        // page reports success and closes, and the band is back.
        Robolectric.buildService(KCTDfuService.class, dfu[0]).create().startCommand(0, 1);
        // Two items are expected: the init packet first, then the image.
        waitFor("the image taken", () -> band.bootLoader().received().size() == 2);
        waitFor("the update done", info::isFinishing);
        List<byte[]> taken = band.bootLoader().received();
        assertArrayEquals(APP_DAT, taken.get(0));
        assertArrayEquals(APP_BIN, taken.get(1));
        // The firmware version stored in preferences is updated after the success.
        assertEquals("1.3.0", SharedPreferencesUtils.readString("firmware_version"));
        assertTrue(!band.inDfuMode());

        // Past the page's 30 s scan timeout no failure follows, and the band runs the new image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Checks that no failure toast appeared after the success.
        assertFalse("no DFU failure after the success", ShadowToast.showedToast("DFU failure"));
        Activity after = settingPage(R.string.title_device_info);
        waitFor("the band's new firmware", () -> "1.3.0".equals(text(after.findViewById(R.id.tv_current_version))));
        assertEquals(View.GONE, after.findViewById(R.id.tv_upgrade).getVisibility());
    }

    /**
     * The init packet the zip carries as app.dat, which the boot loader must receive first.
     */
    private static final byte[] APP_DAT = {1, 2, 3, 4};
    /**
     * A 5000-byte image, filled and stamped with its version by the static block.
     */
    private static final byte[] APP_BIN = new byte[5000];

    static {
        // Each byte is i times 31 truncated to 8 bits; for example, i = 9 gives 279, which is
        // stored as 23.
        for (int i = 0; i < APP_BIN.length; i++) APP_BIN[i] = (byte) (i * 31);
        // Stamping 1.3.0 here makes APP_BIN equal the image inside firmwareZip("1.3.0"), so the
        // boot loader's data can be compared with it directly.
        version(APP_BIN, "1.3.0");
    }

    /** Writes the version that the band reports once it runs the image into the image. */
    private static byte[] version(byte[] image, String version) {
        // Writes the ASCII bytes of "V" followed by the version at offset 256 and changes the
        // array in place. For example, "1.3.0" gives six bytes covering offsets 256 to 261.
        byte[] text = ("V" + version).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, image, 256, text.length);
        return image;
    }

    /** A firmware package of that version. */
    public static byte[] firmwareZip(String version) throws Exception {
        // Works on a clone, so stamping another version leaves APP_BIN unchanged.
        byte[] image = version(APP_BIN.clone(), version);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The manifest names app.bin and app.dat, the two entries that follow. Closing the zip
        // stream writes the archive's end before the bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.dat"));
            zip.write(APP_DAT);
            zip.putNextEntry(new ZipEntry("app.bin"));
            zip.write(image);
        }
        return out.toByteArray();
    }
}
