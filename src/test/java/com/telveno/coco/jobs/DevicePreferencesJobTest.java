package com.telveno.coco.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melrenia.zhband.ZhBandStandInDevice;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.DeviceAlarmActivity;
import com.telveno.coco.activity.DeviceAlarmDateActivity;
import com.telveno.coco.activity.DeviceAlarmUpdateActivity;
import com.telveno.coco.activity.DeviceGoalActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.library.base.BaseSettingActivity;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.band.BT1Band;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.command.BLEBluetoothManager;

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
 * From the sign-in with the BT1 band paired: preferences (units, 12/24 h),
 * notifications and reminders (also the ZhBracelet sit and medicine reminders), alarms
 * edited, given repeat days and a date, deleted, and goals saved to the server.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class DevicePreferencesJobTest {

    /**
     * The Robolectric application, shared by every test and by the helpers that build activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by signInWithBand; tests that sign in without a band leave it null, which tearDown
     * checks before stopping it.
     */
    private BT1Band band;
    /**
     * From JobSteps.newAccount: element 0 signs in, element 1 forms every setting/users path, and
     * element 2 is the first argument of every JobSteps.call.
     */
    private String[] account;

    @After
    public void tearDown() {
        KCTBluetoothManager.getInstance().close();
        if (band != null) band.stop();
        // OlderBandJobTest.zhBand is static and set by bindZhBand, so it is stopped and nulled
        // here; otherwise a later test that binds no ZhBracelet band would still find the stopped
        // one.
        if (OlderBandJobTest.zhBand != null) OlderBandJobTest.zhBand.stop();
        OlderBandJobTest.zhBand = null;
        // what a sign-in and a pairing leave in the process for the next test
        com.telveno.coco.manager.BandManager.getInstance().removeBand();
        com.telveno.coco.util.SharedPreferencesUtils.setBandDeviceEntity(null);
        ((com.telveno.coco.application.MainApplication) app).logout();
        // Lets tasks posted by the logout run before the next test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A new account signed in, with the BT1 band stand-in paired through the scan screen. */
    private void signInWithBand() throws Exception {
        account = JobSteps.newAccount("Pia");
        // The location permissions are granted before the band starts and the pairing runs through
        // the scan screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        band = BT1Band.start(app);
        JobSteps.signIn(account[0]);
        SettingsJobTest.pair();
    }

    private JSONObject server(String path) throws Exception {
        // For example, a path of "profile" reads setting/users/<account[1]>/profile.
        return JSON.parseObject(JobSteps.call(account[2], "GET", "setting/users/" + account[1] + "/" + path, null));
    }

    private boolean serverSays(String path, String key, Object value) throws Exception {
        JSONObject doc = server(path);
        // value.equals makes the type matter: the goals test passes 8000 as an Integer for
        // ActivityGoal but "70" as a String for WeightGoal, matching what the parsed document
        // holds for each.
        return doc != null && value.equals(doc.get(key));
    }

    /** Whether the BT1 band heard a setting frame of this key since frame {@code from}. */
    private boolean bandHeard(int from, int key, byte... data) {
        List<Packet> frames = band.received();
        // Math.min clamps from, so a start past the end gives an empty range and false rather than
        // an exception.
        for (Packet p : frames.subList(Math.min(from, frames.size()), frames.size())) {
            // With no data bytes any frame of the setting type and key matches; otherwise data
            // must be a prefix of the payload, so SET_UNIT with 0, 0 matches a payload that starts
            // 0, 0.
            if (p.getType() == BLEBluetoothManager.TYPE_SETTING && p.getDataType() == key
                    && (data.length == 0 || (p.getData().length >= data.length
                    && java.util.Arrays.equals(java.util.Arrays.copyOf(p.getData(), data.length), data)))) {
                return true;
            }
        }
        return false;
    }

    private static void settle() throws Exception {
        // Ten rounds of a real 50 ms sleep and 50 ms of main-looper time, about half a second on
        // both clocks, so work on other threads can post back and run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private Activity settingPage(int title) {
        // The setting screen is built from the intent BaseSettingActivity.startActivity returns,
        // with the title string picking which page it shows.
        return Robolectric.buildActivity(BaseSettingActivity.class,
                BaseSettingActivity.startActivity(app, null, app.getString(title))).setup().get();
    }

    @Test
    public void preferencesKeepUnitsAndTimeFormatAndSendUnitsToTheBand() throws Exception {
        signInWithBand();
        Activity page = settingPage(R.string.title_preference);
        settle();
        // Taken after settle, so frames from the pairing and from opening the page are not
        // counted.
        int from = band.received().size();

        page.findViewById(R.id.rb_metric).performClick();
        // The same conditions are waited on and then asserted, so a timeout still fails on the
        // part that is false.
        JobSteps.waitFor(() -> serverSays("profile", "Unit", "Metric") && bandHeard(from, BLEBluetoothManager.SET_UNIT, (byte) 0, (byte) 0));
        assertTrue(serverSays("profile", "Unit", "Metric"));
        assertTrue(bandHeard(from, BLEBluetoothManager.SET_UNIT, (byte) 0, (byte) 0));
        assertEquals("Metric", ApplicationController.getInstance().getCurrentUser().getUnit());

        page.findViewById(R.id.rb_imperical).performClick();
        JobSteps.waitFor(() -> serverSays("profile", "Unit", "Imperial") && bandHeard(from, BLEBluetoothManager.SET_UNIT, (byte) 1, (byte) 1));
        assertTrue(bandHeard(from, BLEBluetoothManager.SET_UNIT, (byte) 1, (byte) 1));

        // the clock format is kept with the user and reaches the server
        page.findViewById(R.id.rb_24h).performClick();
        // Checked at once, before any wait: the click itself changes the current user, and only
        // the server copy is waited for.
        assertEquals("24", ApplicationController.getInstance().getCurrentUser().getTimeFormat());
        JobSteps.waitFor(() -> serverSays("profile", "TimeFormat", "24"));
        assertTrue(serverSays("profile", "TimeFormat", "24"));
        page.findViewById(R.id.rb_12h).performClick();
        assertEquals("12", ApplicationController.getInstance().getCurrentUser().getTimeFormat());
        JobSteps.waitFor(() -> serverSays("profile", "TimeFormat", "12"));
        assertTrue(serverSays("profile", "TimeFormat", "12"));
    }

    /** Taps the row at this position of the settings list. */
    private static void tapRow(RecyclerView rows, int position) {
        // Exact measure and layout make the RecyclerView bind view holders; without them
        // findViewHolderForAdapterPosition finds no row, and the 8000 px height lets rows far down
        // the list lay out too.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        SettingsJobTest.clickable(row.itemView).performClick();
    }

    @Test
    public void notificationRemindersReachTheBands() throws Exception {
        signInWithBand();
        // The medication is posted before the page opens, so the BT1 band's medicine-reminder
        // frame checked below has a count above zero.
        JobSteps.call(account[2], "POST", "setting/users/" + account[1] + "/medication",
                "{\"Nickname\":\"Aspirin\",\"DoseValue\":\"1\",\"DoseUnit\":\"mg\",\"Route\":\"oral\",\"ReminderTimes\":[\"BREAKFAST\"]}");
        OlderBandJobTest.bindZhBand(app);
        Activity page = settingPage(R.string.title_notification);
        RecyclerView rows = page.findViewById(R.id.rv_profile_setting);
        // with the BT1 band: medicine, sedentary, water, appointment, the app notifications, alarms
        JobSteps.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 12);
        assertEquals("the rows of the user's own BT1 band", 12, rows.getAdapter().getItemCount());
        settle();
        int from = band.received().size();
        int zhFrom = OlderBandJobTest.zhBand.received().size();

        // Each tap waits for its server flag before the next, so the four toggles reach the server
        // one at a time.
        tapRow(rows, 1);   // medicine
        JobSteps.waitFor(() -> serverSays("reminder", "MedicineReminder", true));
        tapRow(rows, 2);   // sedentary
        JobSteps.waitFor(() -> serverSays("reminder", "SedentaryReminder", true));
        tapRow(rows, 3);   // water
        JobSteps.waitFor(() -> serverSays("reminder", "DrinkFluidsReminder", true));
        tapRow(rows, 4);   // appointment: the ZhBracelet medicine reminder
        JobSteps.waitFor(() -> serverSays("reminder", "AppointmentReminder", true)
                && OlderBandJobTest.heard(0x13, zhFrom) != null);
        JSONObject reminders = server("reminder");
        for (String key : new String[]{"MedicineReminder", "SedentaryReminder", "DrinkFluidsReminder", "AppointmentReminder"}) {
            assertEquals(key, true, reminders.get(key));
        }

        // the BT1 band: sedentary and water on, the medication's reminder
        JobSteps.waitFor(() -> bandHeard(from, BLEBluetoothManager.SET_DRINK, (byte) 1));
        // Sedentary is only asserted, not waited for, after the drink frame has arrived.
        assertTrue(bandHeard(from, BLEBluetoothManager.SET_SEDENTARY, (byte) 1));
        assertTrue(bandHeard(from, BLEBluetoothManager.SET_DRINK, (byte) 1));
        assertTrue("the medication's reminder", band.received().subList(from, band.received().size()).stream()
                .anyMatch(p -> p.getType() == BLEBluetoothManager.TYPE_SETTING
                        && p.getDataType() == BLEBluetoothManager.SET_MEDICINE_REMIND && p.getData()[0] > 0));
        // the ZhBracelet band: sit 8:01-22:00 every hour, medicine 8:00-22:00 every 4 hours, both on
        assertArrayEquals(new byte[]{8, 1, 22, 0, 1, 1}, payload(OlderBandJobTest.heard(0x11, zhFrom)));
        assertArrayEquals(new byte[]{8, 0, 22, 0, 4, 1}, payload(OlderBandJobTest.heard(0x13, zhFrom)));

        // phone calls to the band: kept for the forwarding and saved with the band settings
        tapRow(rows, 6);
        // server("band") can be null before the first save, hence the null check before reading
        // the array.
        JobSteps.waitFor(() -> server("band") != null
                && "[\"Call\"]".equals(String.valueOf(server("band").getJSONArray("BandVibrateOnNotification"))));
        assertEquals(new JSONArray(java.util.Collections.singletonList("Call")), server("band").getJSONArray("BandVibrateOnNotification"));
        // The call forwarding setting is also kept on the phone, under "call" in
        // zhbracelet_notifications.
        assertTrue(app.getSharedPreferences("zhbracelet_notifications", Context.MODE_PRIVATE).getBoolean("call", false));
    }

    private static byte[] payload(byte[] frame) {
        assertNotNull("the ZhBracelet band heard the reminder", frame);
        // For a frame of 10 bytes this keeps indexes 3 to 8, six bytes; assertNotNull first turns
        // a missing frame into a named failure instead of a null pointer.
        return java.util.Arrays.copyOfRange(frame, 3, frame.length - 1);
    }

    /** The AlertDialog the given screen shows. */
    private static Dialog dialogOf(Activity owner) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps the dialog's context through its ContextWrapper chain until it reaches the
            // owner or a context that wraps nothing.
            while (c instanceof android.content.ContextWrapper && c != owner) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (d instanceof com.telveno.library.ui.AlertDialog && c == owner && d.isShowing()) return d;
        }
        // No showing dialog of the app's own AlertDialog type on that screen fails the test.
        throw new AssertionError("no dialog of " + owner);
    }

    @Test
    public void alarmEditedWithRepeatDaysAndDateThenDeleted() throws Exception {
        signInWithBand();
        JobSteps.call(account[2], "POST", "setting/users/" + account[1] + "/alarms/new",
                "{\"Time\":\"07:30AM\",\"Repeat\":true,\"DayOfWeek\":[\"Monday\"],\"Active\":true}");
        Activity alarms = Robolectric.buildActivity(DeviceAlarmActivity.class, DeviceAlarmActivity.createIntent(app)).setup().get();
        ListView list = alarms.findViewById(R.id.lv_alarm);
        JobSteps.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());

        // edit: the pencil, the alarm, Friday added, saved
        alarms.findViewById(R.id.btn_topBar_submenu).performClick();
        // The pencil is clicked first; the row view is built fresh from the adapter and clicked at
        // position 0 with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = JobSteps.started(alarms, DeviceAlarmUpdateActivity.class);
        Activity update = Robolectric.buildActivity(DeviceAlarmUpdateActivity.class, edit).setup().get();
        update.findViewById(R.id.cb_day_friday).performClick();
        update.findViewById(R.id.btnTopbarGo).performClick();
        JobSteps.waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Taken just before the editor's result is handed back, so only frames the edit causes
        // count.
        int from = band.received().size();
        // Hands the editor's result intent to the alarm list as if the editor had returned to it.
        shadowOf(alarms).receiveResult(edit, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        JobSteps.waitFor(() -> JobSteps.call(account[2], "GET", "setting/users/" + account[1] + "/alarms", null).contains("Friday")
                && bandHeard(from, BLEBluetoothManager.SET_ALARM_CLOCK));
        JSONObject saved = JSON.parseArray(JobSteps.call(account[2], "GET", "setting/users/" + account[1] + "/alarms", null)).getJSONObject(0);
        // The added day comes after the one posted, in the order Monday then Friday.
        assertEquals("[\"Monday\",\"Friday\"]", saved.getJSONArray("DayOfWeek").toJSONString());
        assertTrue("the edited alarms sent to the band", bandHeard(from, BLEBluetoothManager.SET_ALARM_CLOCK));

        // a date: the date screen opens on the editor's date, a year is turned, OK, done
        Activity editor = Robolectric.buildActivity(DeviceAlarmUpdateActivity.class,
                DeviceAlarmUpdateActivity.createIntent(app, "ADD")).setup().get();
        String shown = ((TextView) editor.findViewById(R.id.tv_alarm_date)).getText().toString();
        editor.findViewById(R.id.ll_alarm_date).performClick();
        Intent pick = JobSteps.started(editor, DeviceAlarmDateActivity.class);
        Activity date = Robolectric.buildActivity(DeviceAlarmDateActivity.class, pick).setup().get();
        date.findViewById(R.id.ll_alarm_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = firstOf(picker.getWindow().getDecorView(), NumberPicker.class);
        int next = year.getValue() + 1;
        year.setValue(next);
        // NumberPicker.setValue does not call the value-change listener, so the test calls it with
        // the old and new year.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, next - 1, next);
        firstOf(picker.getWindow().getDecorView(), android.widget.Button.class, app.getString(android.R.string.ok)).performClick();
        // Keeps the first six characters of the date the editor showed and puts the new year after
        // them, so the year must be the text's tail.
        String picked = shown.substring(0, 6) + next;
        assertEquals(picked, ((TextView) date.findViewById(R.id.tv_alarm_date)).getText().toString());
        date.findViewById(R.id.btnTopbarGo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(date).getResultCode());
        // The date screen's result goes back to the editor, which must then show the same text.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(date).getResultIntent());
        assertEquals(picked, ((TextView) editor.findViewById(R.id.tv_alarm_date)).getText().toString());

        // delete, confirmed: gone from the list and the server
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_alarm_item_del).performClick();
        dialogOf(alarms).findViewById(R.id.btnAlertDialogPositive).performClick();
        JobSteps.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        // trim drops surrounding whitespace from the server's reply before comparing with an empty
        // array.
        assertEquals("[]", JobSteps.call(account[2], "GET", "setting/users/" + account[1] + "/alarms", null).trim());
    }

    @Test
    public void alarmSetToNeverAndBackToDaysKeepsTheCheckedDays() throws Exception {
        // No band here: the alarm editor is checked against the server alone.
        account = JobSteps.newAccount("Pia");
        JobSteps.signIn(account[0]);
        Activity editor = Robolectric.buildActivity(DeviceAlarmUpdateActivity.class,
                DeviceAlarmUpdateActivity.createIntent(app, "ADD")).setup().get();
        editor.findViewById(R.id.cb_day_monday).performClick();
        // Monday is checked, then never, then days again; the saved alarm must still hold Monday.
        editor.findViewById(R.id.rb_never).performClick();
        editor.findViewById(R.id.rb_days).performClick();
        editor.findViewById(R.id.btnTopbarGo).performClick();
        JobSteps.waitFor(editor::isFinishing);
        JSONObject saved = JSON.parseArray(JobSteps.call(account[2], "GET", "setting/users/" + account[1] + "/alarms", null)).getJSONObject(0);
        assertEquals("[\"Monday\"]", String.valueOf(saved.getJSONArray("DayOfWeek")));
    }

    @Test
    public void alarmRepeatDaysReachTheBandAsTheirWeekdays() throws Exception {
        signInWithBand();
        JobSteps.call(account[2], "POST", "setting/users/" + account[1] + "/alarms/new",
                "{\"Time\":\"07:30AM\",\"Repeat\":true,\"DayOfWeek\":[\"Monday\",\"Friday\"],\"Active\":true}");
        // Taken before the alarm screen opens, so the frames it sends on opening are the ones
        // checked.
        int from = band.received().size();
        Robolectric.buildActivity(DeviceAlarmActivity.class, DeviceAlarmActivity.createIntent(app)).setup();
        // one alarm, on, at 7:30, on Monday (bit 0) and Friday (bit 4)
        byte[] alarm = {1, 1, 7, 30, 0x11};
        JobSteps.waitFor(() -> bandHeard(from, BLEBluetoothManager.SET_ALARM_CLOCK, alarm));
        assertTrue("Monday and Friday sent to the band", bandHeard(from, BLEBluetoothManager.SET_ALARM_CLOCK, alarm));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T firstOf(View root, Class<T> type, String... text) {
        // Depth-first, the root before its children; with a text given the view is cast to
        // TextView and its text compared exactly, so type must then be a TextView kind.
        if (type.isInstance(root) && (text.length == 0 || ((TextView) root).getText().toString().equals(text[0]))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void goalsAreSavedToTheServerAndShownAgain() throws Exception {
        // No band is paired; goals are checked on the server and on screen only.
        account = JobSteps.newAccount("Quinn");
        JobSteps.signIn(account[0]);
        Activity goals = Robolectric.buildActivity(DeviceGoalActivity.class, DeviceGoalActivity.createIntent(app, "Metric"))
                .setup().get();
        settle();

        goals.findViewById(R.id.ll_activity_goal).performClick();
        Dialog steps = dialogOf(goals);
        ((EditText) steps.findViewById(R.id.etAlertDialogContent)).setText("8000");
        steps.findViewById(R.id.btnAlertDialogPositive).performClick();
        JobSteps.waitFor(() -> serverSays("goal", "ActivityGoal", 8000));

        goals.findViewById(R.id.ll_weight_goal).performClick();
        Dialog weight = dialogOf(goals);
        ((EditText) weight.findViewById(R.id.etAlertDialogContent)).setText("70");
        weight.findViewById(R.id.btnAlertDialogPositive).performClick();
        JobSteps.waitFor(() -> serverSays("goal", "WeightGoal", "70"));
        assertTrue(serverSays("goal", "ActivityGoal", 8000));
        assertTrue(serverSays("goal", "WeightGoal", "70"));

        // a goal out of range is refused and not saved
        settle();
        goals.findViewById(R.id.ll_activity_goal).performClick();
        Dialog tooMany = dialogOf(goals);
        ((EditText) tooMany.findViewById(R.id.etAlertDialogContent)).setText("50000");
        // 50000 is entered, and after settle the server must still hold 8000.
        tooMany.findViewById(R.id.btnAlertDialogPositive).performClick();
        settle();
        assertTrue(serverSays("goal", "ActivityGoal", 8000));

        // A fresh goal screen must load both saved goals back from the server.
        Activity again = Robolectric.buildActivity(DeviceGoalActivity.class, DeviceGoalActivity.createIntent(app, "Metric"))
                .setup().get();
        JobSteps.waitFor(() -> "8000".equals(((TextView) again.findViewById(R.id.tv_activity_goal)).getText().toString()));
        assertEquals("8000", ((TextView) again.findViewById(R.id.tv_activity_goal)).getText().toString());
        assertEquals("70", ((TextView) again.findViewById(R.id.tv_weight_goal)).getText().toString());
    }
}
