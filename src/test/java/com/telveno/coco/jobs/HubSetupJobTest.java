package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.TimeZoneActivity;
import com.telveno.coco.activity.WifiActivity;
import com.telveno.coco.activity.common.SystemSettingActivity;
import com.telveno.coco.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Job 9 (part): the hub's language screen applies the picked language and goes on to the Wi-Fi
 * screen; the time zone screen sets the zone a row names.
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
}
