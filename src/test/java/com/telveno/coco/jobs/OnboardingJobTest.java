/*
 * Tests the onboarding screens one step at a time against the backend, checking after each step
 * what the server now holds. profile() reads the stored profile with the app's own session, and
 * find() searches a window's views for a button by its text, so screens can be driven without
 * knowing the button ids. Started intents and results are moved between separately built screens
 * by hand. The firmware test changes the default time zone and publishes firmware, so its finally
 * block destroys the screens, closes the band connection and undoes both changes.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.LoginJobTest.tap;
import static com.telveno.coco.jobs.LoginJobTest.waitFor;
import static com.telveno.coco.jobs.PasswordChangeJobTest.signUp;
import static com.telveno.coco.jobs.PasswordChangeJobTest.started;
import static com.telveno.coco.jobs.PasswordChangeJobTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.FirstGuideActivity;
import com.telveno.coco.activity.FirstLoginAddContactActivity;
import com.telveno.coco.activity.FirstLoginAddDeviceActivity;
import com.telveno.coco.activity.FirstLoginBT1ScanActivity;
import com.telveno.coco.activity.FirstLoginUpdateActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.coco.activity.FirstLoginBodyActivity;
import com.telveno.coco.activity.FirstLoginGenderActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.manager.DataManager;
import com.telveno.library.base.BaseSettingActivity;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.band.BT1Band;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * After the first login the guide leads to the gender and birthday step, which saves both
 * to the server's profile; the body step saves height, weight and units; the contact step invites
 * one contact on the server and sends an unpaid user to subscribe for a second; the device step
 * scans for the band, pairs it, records it on the server and offers the firmware the server
 * publishes, which the update screen downloads.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class OnboardingJobTest {

    /**
     * Logs out after each test so the next starts with no session.
     */
    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /** The profile as the server keeps it, read with the app's session. */
    private static JSONObject profile() throws Exception {
        // The URL and the Session-Id header are both built from the signed-in state, so this only
        // works after a login.
        HttpURLConnection c = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1/setting/users/"
                + ApplicationController.getInstance().getCurrentUserId() + "/profile").openConnection();
        c.setRequestProperty("Session-Id", ApplicationController.getInstance().getSessionId());
        // The \A delimiter makes next() return the whole body at once; an empty body would make
        // next() throw NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            JSONObject body = JSON.parseObject(s.next());
            // If the top level has a Gender key it is taken as the profile; otherwise the profile
            // is read from the Data object.
            return body.containsKey("Gender") ? body : body.getJSONObject("Data");
        }
    }

    /** Taps the OK button of the picker dialog now showing. */
    private static void confirmPicker() {
        // The OK button is found by the platform's ok string in the latest dialog's window; if no
        // dialog shows that button, ok is null and the click throws.
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(android.R.string.ok));
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search in child order that returns the first Button whose text equals the
     * given text; it matches only Buttons, not other text views, and returns null when nothing
     * matches.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * After a guide login the guide is on top and the main screen opens no Add device page; a main screen
     * once the guide is done (the account has no band) opens it, once.
     */
    @Test
    public void addDevicePageOnlyAfterTheGuide() throws Exception {
        String[] user = JobSteps.newAccount("Gil");
        // The first sign-in comes before the profile has a gender; this screen's started intents
        // are never read.
        Robolectric.buildActivity(MainTabActivity.class, JobSteps.signIn(user[0])).setup();
        // After the gender is saved, a new main screen is built for the same session.
        JobSteps.call(user[2], "PUT", "setting/users/" + user[1] + "/profile", "{\"Gender\":\"Male\"}");
        Activity done = Robolectric.buildActivity(MainTabActivity.class, MainTabActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        List<String> started = new ArrayList<>();
        // Drains everything the new main screen has started so far, recording each intent's class
        // name, or its action when it has no component, until Add device appears among them.
        waitFor(() -> {
            int end = started.size();
            for (Intent i; (i = shadowOf(done).getNextStartedActivity()) != null; ) {
                started.add(end, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
            }
            return started.contains(BaseSettingActivity.class.getName());
        });
        // A further 300 ms of real time and an idle show that nothing more was started afterwards,
        // so Add device cannot open twice.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(done).getNextStartedActivity());
        assertTrue(started.toString(), started.contains(FirstGuideActivity.class.getName()));
        // Counts exactly one Add device start; the list's text serves as the failure message.
        assertEquals(started.toString(), 1, started.stream().filter(BaseSettingActivity.class.getName()::equals).count());
    }

    @Test
    public void guideGenderBodyContactSavedUpToAddDevice() throws Exception {
        // A random suffix from 1000 to 9999 gives a new account each run. For example, 0.5 gives
        // 1000 + 4500, so the number ends in 5500.
        String number = "555" + (1000 + (int) (Math.random() * 9000));
        signUp("+1-" + number, "aspen36");
        // The friend's suffix has seven digits against the owner's four, so the two numbers can
        // never be the same.
        String friend = "555" + (1000000 + (int) (Math.random() * 9000000));
        signUp("+1-" + friend, "aspen36");
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        // The session from the sign-ups is dropped, and the agree flag is stored before the login
        // screen is built.
        DataManager.getInstance().saveAgree("agree");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginPhone, number);
        type(login, R.id.etLoginPassword, "aspen36");
        tap(login, R.id.btnLogin);
        waitFor(() -> login.isFinishing());

        // Built directly instead of from an intent, since the login screen's started intent is not
        // read.
        FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class).setup().get();
        Thread.sleep(520);
        // The guide's Next is found by its text after the tap-guard pause.
        find(guide.getWindow().getDecorView(), "Next").performClick();
        Intent toGender = started(guide, FirstLoginGenderActivity.class);
        FirstLoginGenderActivity gender = Robolectric.buildActivity(FirstLoginGenderActivity.class, toGender).setup().get();
        tap(gender, R.id.iv_female);
        // Here tv_height opens the birthday picker; confirming it without a change keeps its
        // preset date, and the label then shows what the server should store.
        tap(gender, R.id.tv_height);
        confirmPicker();
        String birthday = ((android.widget.TextView) gender.findViewById(R.id.tv_height)).getText().toString();
        tap(gender, R.id.btn_next);
        // Leaving the step triggers the save, so the profile is read only once the body step has
        // been started.
        Intent toBody = JobSteps.awaitStarted(gender, FirstLoginBodyActivity.class);
        assertNotNull(toBody);
        JSONObject saved = profile();
        assertEquals("Female", saved.getString("Gender"));
        assertEquals(birthday, saved.getString("Birthday"));

        // height 5 ft 4 in and weight 170 lb as preset, then metric units
        FirstLoginBodyActivity body = Robolectric.buildActivity(FirstLoginBodyActivity.class, toBody).setup().get();
        // Confirmed as preset, so the height stays at 5 ft 4 in and the weight at 170 lb.
        tap(body, R.id.tv_height_value);
        confirmPicker();
        tap(body, R.id.tv_weight_value);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        // Metric is chosen last, so the values saved are converted from the imperial presets.
        tap(body, R.id.rb_metric);
        tap(body, R.id.btn_next);
        Intent toContact = JobSteps.awaitStarted(body, FirstLoginAddContactActivity.class);
        assertNotNull(toContact);
        saved = profile();
        assertEquals("Metric", saved.getString("Unit"));
        // 5 × 30.48 + 4 × 2.54 = 152.4 + 10.16 = 162.56 cm, allowed to differ by 0.01.
        assertEquals(5 * 30.48 + 4 * 2.54, Double.parseDouble(saved.getString("Height")), 0.01);
        // 170 lb × 0.4536 is about 77.11 kg, which is within 0.1 of 77.1.
        assertEquals(77.1, Double.parseDouble(saved.getString("Weight")), 0.1);

        // one contact is invited; a second needs premium, so an unpaid user is sent to subscribe
        FirstLoginAddContactActivity contact = Robolectric.buildActivity(FirstLoginAddContactActivity.class, toContact).setup().get();
        type(contact, R.id.et_phone, friend);
        type(contact, R.id.edit_nick, "Ivy");
        tap(contact, R.id.radio_family);
        tap(contact, R.id.checkbox_health);
        tap(contact, R.id.btn_send);
        RecyclerView pending = contact.findViewById(R.id.recycler);
        // The pending list gets its adapter only after the invite reply arrives, so the wait comes
        // before the count.
        waitFor(() -> pending.getAdapter() != null);
        assertEquals(1, pending.getAdapter().getItemCount());
        // the boxes start checked as the invitation's permissions do: health unchecked leaves admin alone
        assertEquals("[\"ADMIN\"]", JSON.parseObject(JobSteps.call(ApplicationController.getInstance().getSessionId(), "GET",
                "setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/members/all", null))
                .getJSONArray("Relationships").getJSONObject(0).getJSONArray("Permissions").toJSONString());
        Thread.sleep(520);
        // Adding a second contact through the menu opens the subscription screen for an unpaid
        // account.
        find(contact.getWindow().getDecorView(), contact.getString(R.string.menu_contact_add)).performClick();
        started(contact, SubscriptionActivity.class);
        Thread.sleep(520);
        // Next on the contact step moves on to Add device.
        find(contact.getWindow().getDecorView(), "Next").performClick();
        started(contact, FirstLoginAddDeviceActivity.class);
    }

    @Test
    public void addDeviceScansPairsBandAndOffersFirmwareUpdate() throws Exception {
        // the band's made-up battery runs down through the day; keep its clock at noon so it stays above 20%
        TimeZone zone = TimeZone.getDefault();
        // Sets the default offset to 12 minus the current UTC hour, so the local clock shows 12.
        // At 15:00 UTC that is −3 hours and at 02:00 UTC it is +10; the offset always stays
        // between −11 and +12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The exact bytes published, so the downloaded file can be compared with them.
        byte[] image = "firmware image V1.3.0".getBytes(StandardCharsets.UTF_8);
        // not marked mandatory: the first-login scan offers any newer version
        CocoTestRunner.backend().publishFirmware("V1.3.0", image, false);
        BT1Band band = BT1Band.start(app);
        // Every screen built is recorded here so the finally block can destroy it even after a
        // failure.
        List<ActivityController<?>> screens = new ArrayList<>();
        try {
            String[] me = JobSteps.newAccount("Ida");
            DataManager.getInstance().saveAgree("agree");
            JobSteps.signIn(me[0]);

            FirstLoginAddDeviceActivity add = keep(screens, Robolectric.buildActivity(FirstLoginAddDeviceActivity.class).setup());
            // bt1 is called directly with null in place of a view, which starts the scan screen.
            add.bt1(null);
            Intent toScan = started(add, FirstLoginBT1ScanActivity.class);
            FirstLoginBT1ScanActivity scan = keep(screens, Robolectric.buildActivity(FirstLoginBT1ScanActivity.class, toScan).setup());
            ListView list = scan.findViewById(R.id.listview_scan);
            // Scan results arrive asynchronously; row 0 is then clicked to pair.
            JobSteps.waitFor(() -> list.getAdapter().getCount() > 0);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

            // paired and recorded, here and on the server; the band's V1.2.6 is older than the published V1.3.0
            Intent[] toUpdate = new Intent[1];
            // A one-element array holds the intent, because the lambda can only capture
            // effectively final variables.
            JobSteps.waitFor(() -> (toUpdate[0] = JobSteps.started(scan, FirstLoginUpdateActivity.class)) != null);
            assertNotNull("the update screen opened", toUpdate[0]);
            assertEquals(BT1Band.ADDRESS, BandManager.getInstance().getCurrentDevice().getDeviceAddress());
            JSONObject record = JSON.parseObject(JobSteps.call(me[2], "GET", "setting/users/" + me[1] + "/band", null));
            // The server's band record must name the same address with status CONNECTED.
            assertEquals(BT1Band.ADDRESS, record.getString("DeviceId"));
            assertEquals("CONNECTED", record.getString("Status"));

            // BaseSettingActivity keeps the last settings page's title in a static field; earlier tests in this JVM
            // opened such pages, a fresh process has opened none (the app's own reset, as the DFU branch does)
            BaseSettingActivity.startActivity(app, null, "");
            FirstLoginUpdateActivity update = keep(screens, Robolectric.buildActivity(FirstLoginUpdateActivity.class, toUpdate[0]).setup());
            // The current version label is built from the band's 1.2.6 with the app's format
            // string; the new version shows the published V1.3.0.
            assertEquals(app.getString(R.string.update_device_version, "1.2.6"),
                    ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
            assertEquals("V1.3.0", ((TextView) update.findViewById(R.id.tv_new_version)).getText().toString());
            update.findViewById(R.id.bt_update).performClick();
            // The path where the update screen is expected to store the download, under the cache
            // directory.
            File downloaded = new File(update.getCacheDir(), "coco/bt1-V1.3.0.zip");
            // downloaded from the server, then the install starts
            JobSteps.waitFor(() -> update.findViewById(R.id.bt_update).getVisibility() == View.GONE);
            assertEquals(View.GONE, update.findViewById(R.id.bt_update).getVisibility());
            assertArrayEquals(image, Files.readAllBytes(downloaded.toPath()));

            // whatever the update screen returns, the scan and the device steps close with OK
            shadowOf(scan).receiveResult(toUpdate[0], Activity.RESULT_OK, null);
            assertTrue(scan.isFinishing());
            shadowOf(add).receiveResult(toScan, shadowOf(scan).getResultCode(), null);
            assertTrue(add.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        } finally {
            // destroyed screens stop listening to the band, so a later test's connection leaves them alone
            for (ActivityController<?> screen : screens) {
                // Destroyed in the order they were built; destroyed screens stop listening to the
                // band.
                screen.pause().stop().destroy();
            }
            KCTBluetoothManager.getInstance().close();
            band.stop();
            // Publishing nulls removes the firmware offer, so later tests see no update.
            CocoTestRunner.backend().publishFirmware(null, null, false);
            // Restored last, after every other resource is released.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Registers the controller for cleanup and returns its activity, so a screen can be built and
     * recorded in one call.
     */
    private static <T extends Activity> T keep(List<ActivityController<?>> screens, ActivityController<T> screen) {
        screens.add(screen);
        return screen.get();
    }
}
