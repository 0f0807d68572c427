package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.telveno.coco.activity.TimeZoneActivity;
import com.telveno.coco.activity.WifiActivity;
import com.telveno.coco.activity.common.SystemSettingActivity;
import com.telveno.coco.common.R;
import com.telveno.library.ui.WifiDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Job 9: the hub's language screen applies the picked language and goes on to the Wi-Fi screen,
 * which joins a scanned network through the Wi-Fi dialog; the time zone screen sets the zone a row
 * names.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class HubSetupJobTest {

    private final TimeZone before = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(before);
        Locale.setDefault(locale);
    }

    @Test
    public void pickingTimeZoneSetsIt() {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+3"));
        TimeZoneActivity screen = Robolectric.buildActivity(TimeZoneActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.lv_wifi);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("Etc/GMT+3", TimeZone.getDefault().getID());
    }

    @Test
    public void pickingLanguageAppliesItAndOpensWifi() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SystemSettingActivity screen = Robolectric.buildActivity(SystemSettingActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.rg_language);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        screen.findViewById(R.id.bt_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.CHINA, screen.getResources().getConfiguration().locale);
        assertEquals(WifiActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wifiScreenJoinsAScannedNetworkThenGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:01:00", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));

        WifiActivity screen = Robolectric.buildActivity(WifiActivity.class).setup().visible().get();
        assertTrue("Wi-Fi switched on", wifi.isWifiEnabled());
        // not connected yet: Next stays put
        screen.findViewById(R.id.bt_next).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        RecyclerView list = screen.findViewById(R.id.lv_wifi);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(WifiDialog.class.getName(), ask.getComponent().getClassName());

        // WPA wants 8 characters at least; then the network is added and enabled
        WifiDialog dialog = Robolectric.buildActivity(WifiDialog.class, ask).setup().get();
        EditText password = dialog.findViewById(R.id.etWifiDialogPassword);
        password.setText("short");
        dialog.findViewById(R.id.btnWifiDialogConnect).performClick();
        assertEquals(app.getString(R.string.framework_wifi_password_short), ShadowToast.getTextOfLatestToast());
        password.setText("maple-8812");
        dialog.findViewById(R.id.btnWifiDialogConnect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("\"maple-8812\"", joined.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));

        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        screen.findViewById(R.id.bt_next).performClick();
        assertEquals(TimeZoneActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
