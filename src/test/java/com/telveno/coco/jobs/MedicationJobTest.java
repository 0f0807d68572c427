/*
 * Runs the medication screens against the test backend and a simulated band. The first test signs
 * in, pairs the band, switches on medicine reminders, then adds, renames and deletes a medication
 * through the list and detail pages. It also checks that a reminder frame reaches the band when
 * the list resumes. The other two tests open the detail page directly with a prepared
 * `Medication`. They change its frequency on the frequency page and hand that page's result back
 * by hand, then read what the server saved.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.MedicationActivity;
import com.telveno.coco.activity.MedicationDetailActivity;
import com.telveno.coco.activity.MedicationFrequencyActivity;
import com.telveno.coco.model.Medication;
import com.telveno.coco.model.RemindsModel;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.band.BT1Band;
import com.valbelia.command.BLEBluetoothManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Medications: added, edited and deleted through their screens, the reminders sent to the band. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class MedicationJobTest {

    /**
     * Set only by the first test; in the others it stays null, which is why `tearDown` checks it.
     */
    private BT1Band band;

    /**
     * Closes the Bluetooth manager singleton, stops the band if one was started, and runs 100 ms
     * of pending main-looper work so nothing carries into the next test.
     */
    @After
    public void tearDown() {
        KCTBluetoothManager.getInstance().close();
        if (band != null) band.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the detail page the list started, names the medication and saves it. */
    private static Activity saveDetail(Activity list, String name) throws InterruptedException {
        // Works for both adding and editing: whichever detail intent the list last started (from
        // the top-bar button or a row click) is the one built here.
        Intent started = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MedicationDetailActivity.class, started).setup().get();
        detail.findViewById(R.id.ll_medication_name).performClick();
        // The name row opens a text dialog; its confirm button puts the name on the detail page,
        // and the top-bar button then saves and finishes the page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAlertDialogContent)).setText(name);
        dialog.findViewById(R.id.btnAlertDialogPositive).performClick();
        detail.findViewById(R.id.btn_topBar_menu).performClick();
        SettingsJobTest.waitFor("the medication saved", detail::isFinishing);
        return detail;
    }

    /**
     * Builds a fresh row view straight from the adapter, so the name is read without the list
     * being laid out.
     */
    private static String rowName(ListView lv, int i) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_medication_nickname))
                .getText().toString();
    }

    @Test
    public void medicationAddedEditedDeletedAndRemindersSentToBand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        band = BT1Band.start(app);
        SettingsJobTest.login();
        SettingsJobTest.pair();
        // Medicine reminders are switched on in the stored settings before the list opens, since
        // the test expects reminder frames to reach the band.
        RemindsModel reminders = new RemindsModel();
        reminders.setMedicineReminder(true);
        SharedPreferencesUtils.setReminderModel(reminders);

        ActivityController<MedicationActivity> controller =
                Robolectric.buildActivity(MedicationActivity.class, MedicationActivity.createIntent(app)).setup();
        MedicationActivity meds = controller.get();
        ListView lv = meds.findViewById(R.id.lv_medications);
        // Idle, a real 300 ms sleep, then idle again lets work finished off the main thread post
        // its results before the starting count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The count is taken after loading, so the test holds for accounts that already have
        // medications; the new one is expected at index `before`.
        int before = lv.getAdapter().getCount();

        // add
        meds.findViewById(R.id.btn_topBar_menu).performClick();
        saveDetail(meds, "Aspirin");
        SettingsJobTest.waitFor("the medication listed", () -> lv.getAdapter().getCount() == before + 1);
        assertEquals("Aspirin", rowName(lv, before));

        // edit
        lv.performItemClick(lv.getAdapter().getView(before, null, lv), before, 0);
        saveDetail(meds, "Aspirin Plus");
        SettingsJobTest.waitFor("the medication renamed", () -> "Aspirin Plus".equals(rowName(lv, before)));

        // back on the list, the reminders reach the band: a new medication's is at lunch, 12:00
        int frames = band.received().size();
        // Pausing and resuming the list is what the test relies on to have the reminders sent
        // again.
        controller.pause().resume();
        // A matching frame is a setting of type SET_MEDICINE_REMIND whose data has more than two
        // bytes: byte 0 positive, byte 1 equal to 12 and byte 2 equal to 0.
        SettingsJobTest.waitFor("the medicine reminders sent to the band at 12:00", () -> band.received()
                .subList(frames, band.received().size()).stream()
                .anyMatch(p -> p.getType() == BLEBluetoothManager.TYPE_SETTING
                        && p.getDataType() == BLEBluetoothManager.SET_MEDICINE_REMIND
                        && p.getData().length > 2 && p.getData()[0] > 0 && p.getData()[1] == 12 && p.getData()[2] == 0));

        // delete, in edit mode, confirmed; the list is fetched again
        meds.findViewById(R.id.btn_topBar_submenu).performClick();
        View row = lv.getAdapter().getView(before, null, lv);
        row.findViewById(R.id.iv_member_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        SettingsJobTest.waitFor("the medication deleted", () -> lv.getAdapter().getCount() == before);
    }

    @Test
    public void aMedicationTakenLessOftenSavesOnlyItsCheckedTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // `me[0]` signs in, `me[1]` is the user id in the server path and `me[2]` is passed as the
        // first argument of `JobSteps.call`.
        String[] me = JobSteps.newAccount("Mia");
        JobSteps.signIn(me[0]);
        Medication twice = new Medication();
        twice.setName("Metformin");
        // Starts at twice a day at breakfast and dinner, so one tap on dinner below unchecks it.
        twice.setFrequencyValue(2);
        twice.setReminderTimes(new String[]{Medication.BREAKFAST, Medication.DINNER});
        Activity detail = Robolectric.buildActivity(MedicationDetailActivity.class,
                MedicationDetailActivity.createIntent(app, twice, "INTENT_FORM_MEDICATION_ADD")).setup().get();

        // once a day (the value picker's first option), at breakfast only
        detail.findViewById(R.id.ll_medication_frequency).performClick();
        Intent toFrequency = shadowOf(detail).getNextStartedActivity();
        Activity frequency = Robolectric.buildActivity(MedicationFrequencyActivity.class, toFrequency).setup().get();
        frequency.findViewById(R.id.ll_frequency_value).performClick();
        ArrayList<View> ok = new ArrayList<>();
        // The value picker's confirm button is found by the platform's OK text, then the looper is
        // idled so the chosen value reaches the page.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok,
                app.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ((Button) ok.get(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        frequency.findViewById(R.id.ll_item_dinner).performClick();
        frequency.findViewById(R.id.btnTopbarGo).performClick();
        // The frequency page's result is handed to the detail page by hand, passing the page's
        // result code and result intent.
        shadowOf(detail).receiveResult(toFrequency, shadowOf(frequency).getResultCode(), shadowOf(frequency).getResultIntent());
        detail.findViewById(R.id.btn_topBar_menu).performClick();
        SettingsJobTest.waitFor("the medication saved", detail::isFinishing);

        // The account is new, so the only medication is at index 0; only breakfast is left
        // checked, so the saved list is just that.
        assertEquals("[\"BREAKFAST\"]", JSON.parseArray(JobSteps.call(me[2], "GET", "setting/users/" + me[1] + "/medication", null))
                .getJSONObject(0).getJSONArray("ReminderTimes").toJSONString());
    }

    @Test
    public void aMedicationEveryEightHoursIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] me = JobSteps.newAccount("Max");
        JobSteps.signIn(me[0]);
        Medication medication = new Medication();
        medication.setName("Amoxicillin");
        // Starts at breakfast only, so the dinner tap below adds dinner.
        medication.setReminderTimes(new String[]{Medication.BREAKFAST});
        Activity detail = Robolectric.buildActivity(MedicationDetailActivity.class,
                MedicationDetailActivity.createIntent(app, medication, "INTENT_FORM_MEDICATION_ADD")).setup().get();

        // every X hours, then 8 (each picker's second option), at breakfast and dinner
        detail.findViewById(R.id.ll_medication_frequency).performClick();
        Intent toFrequency = shadowOf(detail).getNextStartedActivity();
        Activity frequency = Robolectric.buildActivity(MedicationFrequencyActivity.class, toFrequency).setup().get();
        frequency.findViewById(R.id.ll_frequency_unit).performClick();
        // `turn` sets wheel 0 to 1, which the test expects to select every X hours; `confirm`
        // presses the dialog's OK.
        ProfileJobTest.turn(ShadowDialog.getLatestDialog(), 0, 1);
        ProfileJobTest.confirm(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        frequency.findViewById(R.id.ll_frequency_value).performClick();
        // With the unit now hourly, value 1 on the same kind of wheel is expected to mean 8 hours.
        ProfileJobTest.turn(ShadowDialog.getLatestDialog(), 0, 1);
        ProfileJobTest.confirm(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        frequency.findViewById(R.id.ll_item_dinner).performClick();
        frequency.findViewById(R.id.btnTopbarGo).performClick();
        // Checked before the hand-off, so a page that refused the choice fails here rather than at
        // the server check.
        assertEquals(Activity.RESULT_OK, shadowOf(frequency).getResultCode());
        shadowOf(detail).receiveResult(toFrequency, shadowOf(frequency).getResultCode(), shadowOf(frequency).getResultIntent());
        detail.findViewById(R.id.btn_topBar_menu).performClick();
        SettingsJobTest.waitFor("the medication saved", detail::isFinishing);

        // The server's first medication should carry the hourly unit, value 8 and both checked
        // times, breakfast then dinner.
        JSONObject saved = JSON.parseArray(JobSteps.call(me[2], "GET", "setting/users/" + me[1] + "/medication", null))
                .getJSONObject(0);
        assertEquals(Medication.EVERY_X_HOURS, saved.getString("FrequencyUnit"));
        assertEquals(8, saved.getIntValue("FrequencyValue"));
        assertEquals("[\"BREAKFAST\",\"DINNER\"]", saved.getJSONArray("ReminderTimes").toJSONString());
    }
}
