/*
 * Runs the app's launcher path against a BT1Band device. The tests log in through the login
 * screen, pair the band through the scan screen, then open the settings tab or the alarm pages.
 * waitFor drives every asynchronous step: it alternates real sleeps with idling the main looper
 * and reports the latest toast on timeout. startBandAndLogin must run before pair, because pairing
 * needs the band running and a user signed in. tearDown closes the KCT bluetooth manager and stops
 * the band shared in the static field.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.BT1ScanActivity;
import com.telveno.coco.activity.BaseMainTabActivity;
import com.telveno.coco.activity.DeviceAlarmActivity;
import com.telveno.coco.activity.DeviceAlarmUpdateActivity;
import com.telveno.coco.activity.DeviceGoalActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandModel;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.band.BT1Band;
import com.valbelia.command.BLEBluetoothManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The settings tab and the band pairing, run from the login as the launcher does. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class SettingsJobTest {

    /**
     * Set by startBandAndLogin; the alarm test reads the frames it received, and tearDown stops
     * it.
     */
    private static BT1Band band;

    @After
    public void tearDown() {
        // The manager is closed before the band stops, so the next test starts without an open
        // connection.
        KCTBluetoothManager.getInstance().close();
        if (band != null) band.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The view of a list row that takes the row's clicks. */
    static View clickable(View v) {
        // Depth-first: the first view in child order that has a click listener wins; the result is
        // null if no view has one, and a caller that clicks it then fails with a null pointer.
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = clickable(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each sleeping 50 ms of real time and advancing the main looper 50
        // ms, so roughly 10 s of each before the timeout error.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("timed out waiting for " + what + " (last toast: "
                + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** Logs in as Ada through the login screen; returns the main tab intent it starts. */
    static Intent login() throws InterruptedException {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginPhone)).setText("5550100");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("walnut42");
        login.findViewById(R.id.btnLogin).performClick();
        // A one-element array, because the lambda below can only assign through an effectively
        // final reference.
        final Intent[] next = new Intent[1];
        // the login screen may first open other pages (the terms); the main tab follows the profile
        waitFor("the main tab", () -> {
            Intent started;
            // Drains every intent started so far in each round, keeping the last MainTabActivity
            // one, so earlier pages do not stop the search.
            while ((started = shadowOf(login).getNextStartedActivity()) != null) {
                if (started.getComponent() != null
                        && MainTabActivity.class.getName().equals(started.getComponent().getClassName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Pairing: the scan lists the band, a tap connects it and records it. */
    static void pair() throws InterruptedException {
        org.robolectric.android.controller.ActivityController<BT1ScanActivity> screen =
                Robolectric.buildActivity(BT1ScanActivity.class).setup();
        Activity scan = screen.get();
        ListView list = scan.findViewById(R.id.listview_scan);
        waitFor("the band in the scan list", () -> list.getAdapter().getCount() > 0);
        // Taps row 0 without checking its address; the wait below then confirms that the recorded
        // device has the band's address.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("the band recorded", () -> {
            BandModel band = BandManager.getInstance().getCurrentDevice();
            return band != null && BT1Band.ADDRESS.equals(band.getDeviceAddress());
        });
        // a scan screen left alive keeps listening to the band and reruns its firmware check in later tests
        screen.pause().stop().destroy();
    }

    static void startBandAndLogin() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The band is started before login, so it is already running when pair scans for it.
        band = BT1Band.start(app);
        login();
    }

    @Test
    public void pairBandThenSettingsTabShowsUserAndBand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startBandAndLogin();
        pair();

        // The settings tab: the user's name, the band with its battery, an item opening its page.
        Intent tab = MainTabActivity.createIntent(app)
                .putExtra(BaseMainTabActivity.TAB_POSITION, BaseMainTabActivity.TAB_SETTING);
        Activity main = Robolectric.buildActivity(MainTabActivity.class, tab).setup().get();
        waitFor("the user's name", () -> {
            TextView name = main.findViewById(R.id.tv_my_name);
            return name != null && "Ada Walker".equals(name.getText().toString());
        });
        // The card's battery is the server's band record, registered by the pairing without a reading.
        waitFor("the band card", () -> app.getString(R.string.label_device_bt1).equals(((TextView) main.findViewById(R.id.tv_device_name)).getText().toString()));
        assertEquals("\u2014", ((TextView) main.findViewById(R.id.tv_battery_level)).getText().toString());
        RecyclerView items = main.findViewById(R.id.rv_setting_item);
        String goals = app.getString(R.string.title_goals);
        // A RecyclerView creates its child views only on layout, so it is measured and laid out at
        // fixed exact sizes that are tall enough to hold the items.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        View goalsItem = null;
        // Keeps the last child containing the Goals text.
        for (int i = 0; i < items.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            items.getChildAt(i).findViewsWithText(found, goals, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) goalsItem = items.getChildAt(i);
        }
        assertNotNull("a Goals item", goalsItem);
        // Empties the started-activity queue, so the next read after the click is the page that
        // click opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the tab opened by itself (the first-run guide)
        }
        clickable(goalsItem).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceGoalActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void alarmAddedWithRepeatDayIsListedAndSentToBand() throws Exception {
        startBandAndLogin();
        pair();
        Activity alarms = Robolectric.buildActivity(DeviceAlarmActivity.class,
                DeviceAlarmActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView list = alarms.findViewById(R.id.lv_alarm);
        // Idles so the alarm list can fill before its count is taken as the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int before = list.getAdapter().getCount();
        // The frame baseline restricts the check below to frames sent after the alarm was saved.
        int framesBefore = band.received().size();

        alarms.findViewById(R.id.btn_topBar_menu).performClick();
        Intent add = shadowOf(alarms).getNextStartedActivity();
        Activity update = Robolectric.buildActivity(DeviceAlarmUpdateActivity.class, add).setup().get();
        update.findViewById(R.id.rb_days).performClick();
        update.findViewById(R.id.cb_day_monday).performClick();
        update.findViewById(R.id.btnTopbarGo).performClick();
        waitFor("the alarm saved", update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        // Hands the update page's result back to the alarm list, as the system would on return.
        shadowOf(alarms).receiveResult(add, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        waitFor("the alarm listed", () -> list.getAdapter().getCount() == before + 1);
        // Rebuilds the sublist on every poll, because frames keep arriving; it looks for a
        // setting-type frame carrying the alarm-clock data type.
        waitFor("the alarms sent to the band", () -> band.received().subList(framesBefore, band.received().size())
                .stream().anyMatch(p -> p.getType() == BLEBluetoothManager.TYPE_SETTING
                        && p.getDataType() == BLEBluetoothManager.SET_ALARM_CLOCK));
    }
}
