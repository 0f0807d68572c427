/*
 * Drives the hub set-up under Robolectric, one screen after another. A new account that has a
 * profile but no band signs in, and the main tabs start Add device on their own. The test then
 * builds each started intent into the next screen by hand: the language screen, then the Wi-Fi
 * screen, then the Wi-Fi dialog, then the time zone screen. The shadowed WifiManager is shared by
 * the Wi-Fi screen and the dialog: the test seeds one scan result and later reads back the network
 * the dialog configured. The default zone, the default locale and the session are all global, so
 * tearDown puts them back.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.JobSteps.newAccount;
import static com.telveno.coco.jobs.JobSteps.open;
import static com.telveno.coco.jobs.JobSteps.signIn;
import static com.telveno.coco.jobs.JobSteps.started;
import static com.telveno.coco.jobs.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.activity.TimeZoneActivity;
import com.telveno.coco.activity.WifiActivity;
import com.telveno.coco.activity.common.SystemSettingActivity;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.ui.WifiDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * On Add device, which the main tabs open for a new account, the Wi-Fi row opens the hub
 * set-up: the language screen applies the picked language and goes on to the Wi-Fi screen, which
 * joins a scanned network through the Wi-Fi dialog; the time zone screen sets the zone a row names
 * and opens the main tabs.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class HubSetupJobTest {

    /**
     * Read when JUnit builds the instance, before the test changes anything; TimeZone.setDefault
     * is JVM-wide and this test sets the zone twice, so without this later tests would inherit the
     * zone screen's choice.
     */
    private final TimeZone before = TimeZone.getDefault();
    /**
     * The language screen switches the app to Locale.CHINA (checked below), so the JVM default is
     * captured here to be put back in tearDown.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Restores the defaults first and then logs out, so the next test starts signed out even when
     * an assertion failed midway.
     */
    @After
    public void tearDown() {
        TimeZone.setDefault(before);
        Locale.setDefault(locale);
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /** Lays the list out and taps its row at the position. */
    private static void tapRow(Activity screen, int list, int position) {
        // A RecyclerView binds no view holders until it is measured and laid out, so without the
        // next two lines findViewHolderForAdapterPosition returns null and the click throws a
        // NullPointerException.
        RecyclerView rows = screen.findViewById(list);
        rows.measure(0, 0);
        // A 1080 by 4000 layout is tall enough to bind the first rows; a position that falls
        // outside the laid-out rows would still yield null.
        rows.layout(0, 0, 1080, 4000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click posted to the main thread, such as a started activity or a
        // toast, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiRowLeadsThroughLanguageWifiAndTimeZoneToTheMainTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so permission checks made during creation already
        // see them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the later assertion proves the Wi-Fi screen switched it on itself.
        wifi.setWifiEnabled(false);
        // The only scan result, so row 0 of the Wi-Fi list is this network. Its capabilities name
        // WPA2-PSK, which is why the dialog asks for a password and applies the 8-character rule.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:01:00", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        // A zone different from the one the zone screen's first row sets, so the check near the
        // end shows a real change.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+3"));

        // an account set up without a band: the main tabs open Add device by themselves
        String[] ida = newAccount("Ida");
        // Index 1 of the array is the user id in the path and index 2 is passed to call as the
        // session. Setting a gender before sign-in makes the main tabs start Add device instead of
        // the guide; the onboarding test shows the same PUT changing that choice.
        JobSteps.call(ida[2], "PUT", "setting/users/" + ida[1] + "/profile", "{\"Gender\":\"Female\"}");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, signIn(ida[0])).setup();
        // The tabs start Add device asynchronously; peekNextStartedActivity leaves the intent in
        // place for started() to read.
        waitFor(() -> shadowOf(tabs.get()).peekNextStartedActivity() != null);
        Activity addDevice = open(started(tabs.get(), BaseSettingActivity.class));
        // The tabs are destroyed only after started() has read their started intents.
        tabs.pause().stop().destroy();   // its health tab's timer would poll on in later tests
        addDevice.findViewById(R.id.ll_device_wifi).performClick();

        // the language screen
        Activity language = open(started(addDevice, SystemSettingActivity.class));
        // Row 2 of the language list is the one whose commit sets Locale.CHINA, as the assertion
        // below checks.
        tapRow(language, R.id.rg_language, 2);
        language.findViewById(R.id.bt_commit).performClick();
        // Commit's effect on the configuration is posted, so the looper is idled before the locale
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.CHINA, language.getResources().getConfiguration().locale);
        // The language screen finishes after starting the Wi-Fi screen; its shadow still holds
        // that intent for started().
        assertTrue(language.isFinishing());

        // the Wi-Fi screen: switched on; Next stays put until a network is joined
        Activity screen = open(started(language, WifiActivity.class));
        assertTrue("Wi-Fi switched on", wifi.isWifiEnabled());
        screen.findViewById(R.id.bt_next).performClick();
        // getNextStartedActivity consumes the intent, so null here proves that Next with no joined
        // network started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        tapRow(screen, R.id.lv_wifi, 0);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        // The dialog is an activity started by intent, so it is built from that intent rather than
        // shown as a Dialog.
        assertEquals(WifiDialog.class.getName(), ask.getComponent().getClassName());

        // WPA wants 8 characters at least; then the network is added and enabled
        WifiDialog dialog = Robolectric.buildActivity(WifiDialog.class, ask).setup().get();
        EditText password = dialog.findViewById(R.id.etWifiDialogPassword);
        // Five characters, under WPA's minimum of 8: the connect tap only toasts and adds no
        // network.
        password.setText("short");
        dialog.findViewById(R.id.btnWifiDialogConnect).performClick();
        assertEquals(app.getString(R.string.framework_wifi_password_short), ShadowToast.getTextOfLatestToast());
        // Ten characters, which passes the length check.
        password.setText("maple-8812");
        dialog.findViewById(R.id.btnWifiDialogConnect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps an ASCII SSID and key wrapped in double quotes, hence the
        // escaped quotes.
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("\"maple-8812\"", joined.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));
        // Robolectric does not route the dialog's result back to the screen, so it is delivered by
        // hand; Next moves on only after this.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        screen.findViewById(R.id.bt_next).performClick();

        // the time zone screen, then the main tabs
        Activity zones = open(started(screen, TimeZoneActivity.class));
        // The time zone list reuses the lv_wifi id; its row 0 names America/New_York.
        tapRow(zones, R.id.lv_wifi, 0);
        assertEquals("America/New_York", TimeZone.getDefault().getID());
        zones.findViewById(R.id.bt_next).performClick();
        // started returns the intent only if the zone screen's Next opened the main tabs.
        assertNotNull(started(zones, MainTabActivity.class));
    }
}
