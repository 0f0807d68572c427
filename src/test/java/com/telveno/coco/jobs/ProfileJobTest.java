/*
 * Opens settings pages through `BaseSettingActivity`, edits profile and account fields as a user
 * would, and compares the server's profile and the re-opened page with what was entered. Rows are
 * found by their title text after the RecyclerView is laid out in full, and clicked through the
 * first view in them with a click listener. Pages started by a row are built from the next started
 * intent, and results from child pages are handed back by hand with `receiveResult`. Picker
 * dialogs are driven by the package-visible `turn` and `confirm`, which `MedicationJobTest` also
 * uses.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.ProfileMedicalAdvActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.library.base.BaseSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Account and profile pages of the settings: each field saved to the server and shown again. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class ProfileJobTest {

    /**
     * The Robolectric application of the current test, used for strings, intents and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The page is chosen by its title text, passed as the third argument to
     * `BaseSettingActivity.startActivity`; the returned intent builds the activity.
     */
    private Activity settingPage(int title) {
        Intent i = BaseSettingActivity.startActivity(app, null, app.getString(title));
        return Robolectric.buildActivity(BaseSettingActivity.class, i).setup().get();
    }

    /** The row of a settings list whose title is the given text (the list laid out in full). */
    private static View row(Activity page, int list, String title) {
        // A RecyclerView creates rows only when measured and laid out; an exact 1080 x 6000 size
        // makes every row of these lists a child before they are scanned. A row that falls below
        // 6000 px is not found.
        RecyclerView rv = page.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_setting_description);
            // Rows are matched on the exact text of `tv_setting_description`; rows without that
            // view are skipped. No match throws an `AssertionError` that names the missing title.
            if (t != null && title.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the value text a row shows, for example "Brennan" on the last-name row once it is
     * saved.
     */
    private static String info(Activity page, int list, String title) {
        return ((TextView) row(page, list, title).findViewById(R.id.tv_setting_info)).getText().toString();
    }

    /**
     * Depth-first search that returns the view itself when it has a click listener, else the first
     * descendant that does, else null.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Types into the edit dialog a row opens and confirms it. */
    private static void editInDialog(Activity page, int list, String title, String text) {
        // The row's click opens a text dialog; the text goes in `etAlertDialogContent` and the
        // positive button confirms it.
        clickable(row(page, list, title)).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etAlertDialogContent)).setText(text);
        d.findViewById(R.id.btnAlertDialogPositive).performClick();
    }

    /**
     * The user id `user[1]` forms the path and `user[2]` is passed first to `JobSteps.call`; the
     * reply is parsed as one JSON object.
     */
    private static JSONObject serverProfile(String[] user) throws Exception {
        return JSON.parseObject(JobSteps.call(user[2], "GET", "setting/users/" + user[1] + "/profile", null));
    }

    @Test
    public void accountFieldsAndPhoneAreSavedAndShownAgain() throws Exception {
        String[] user = JobSteps.newAccount("Iris");
        JobSteps.signIn(user[0]);

        Activity account = settingPage(R.string.title_Account);
        String first = app.getString(R.string.first_name), last = app.getString(R.string.last_name);
        String email = app.getString(R.string.label_email);
        // A new account shows the first name it was created with.
        assertEquals("Iris", info(account, R.id.lv_setting_account_info, first));
        editInDialog(account, R.id.lv_setting_account_info, last, "Brennan");
        // The row changes only after the edit has been handled, so the test waits for it rather
        // than reading it at once.
        JobSteps.waitFor(() -> "Brennan".equals(info(account, R.id.lv_setting_account_info, last)));
        editInDialog(account, R.id.lv_setting_account_info, email, "iris@mail.example");
        // The email is waited for on the server itself; the last name, saved earlier, is then read
        // from the same profile.
        JobSteps.waitFor(() -> "iris@mail.example".equals(serverProfile(user).getString("Email")));
        assertEquals("Brennan", serverProfile(user).getString("LastName"));

        // The address on its own page.
        clickable(row(account, R.id.lv_setting_account_info, app.getString(R.string.label_address))).performClick();
        // The address row starts its own page; its four fields are filled and the top-bar button
        // saves and closes it.
        Activity address = JobSteps.open(shadowOf(account).getNextStartedActivity());
        ((EditText) address.findViewById(R.id.et_street)).setText("12 Elm Road");
        ((EditText) address.findViewById(R.id.et_city)).setText("Dover");
        ((EditText) address.findViewById(R.id.et_state)).setText("DE");
        ((EditText) address.findViewById(R.id.et_postal_code)).setText("19901");
        address.findViewById(R.id.btnTopbarGo).performClick();
        JobSteps.waitFor(address::isFinishing);
        assertEquals("Dover", serverProfile(user).getJSONObject("Address").getString("City"));

        // The mobile number: link page -> new number -> the code the server sent to it.
        clickable(row(account, R.id.lv_setting_account_info, app.getString(R.string.label_mobile_phone))).performClick();
        Activity link = JobSteps.open(shadowOf(account).getNextStartedActivity());
        link.findViewById(R.id.btn_change_mobile).performClick();
        Activity change = JobSteps.open(shadowOf(link).getNextStartedActivity());
        // `user[0]` is all digits, since it parses as a long; adding 1,000,000 gives a different
        // number, for example 5554321 becomes 6554321.
        String newPhone = String.valueOf(Long.parseLong(user[0]) + 1_000_000);
        ((EditText) change.findViewById(R.id.et_phone)).setText(newPhone);
        change.findViewById(R.id.btnTopbarGo).performClick();
        // One-slot array so the lambda can store the intent it polls for; the verify page starts
        // only after the change page's request is handled.
        Intent[] next = new Intent[1];
        JobSteps.waitFor(() -> (next[0] = shadowOf(change).getNextStartedActivity()) != null);
        Activity verify = JobSteps.open(next[0]);
        ((EditText) verify.findViewById(R.id.et_code)).setText(CocoTestRunner.backend().verificationCode("+1-" + newPhone));
        verify.findViewById(R.id.btnTopbarGo).performClick();
        JobSteps.waitFor(verify::isFinishing);
        // The verify page must finish with RESULT_OK, and the profile must then hold the prefixed
        // new number.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("+1-" + newPhone, serverProfile(user).getString("Phone"));

        // Signed in again with the new number, the page shows every field as saved.
        JobSteps.signIn(newPhone);
        Activity again = settingPage(R.string.title_Account);
        assertEquals("Brennan", info(again, R.id.lv_setting_account_info, last));
        assertEquals("iris@mail.example", info(again, R.id.lv_setting_account_info, email));
        assertEquals("+1-" + newPhone, info(again, R.id.lv_setting_account_info, app.getString(R.string.label_mobile_phone)));
        // The address row joins street, city, state and postal code with ", ".
        assertEquals("12 Elm Road, Dover, DE, 19901", info(again, R.id.lv_setting_account_info, app.getString(R.string.label_address)));
    }

    /** Opens the page a profile row starts, as the fragment asked for it. */
    private static Activity openFromRow(Activity page, String title) throws Exception {
        // The started intent is whatever the last row click asked for, so each call should follow
        // exactly one click.
        clickable(row(page, R.id.rv_profile_setting, title)).performClick();
        return JobSteps.open(shadowOf(page).getNextStartedActivity());
    }

    private static void save(Activity screen) throws Exception {
        screen.findViewById(R.id.btnTopbarGo).performClick();
        // The assertion message carries the page's class name, so a page that did not finish after
        // its wait names itself.
        JobSteps.waitFor(screen::isFinishing);
        assertTrue(screen.getClass().getSimpleName() + " saved", screen.isFinishing());
    }

    @Test
    public void profileFieldsAreSavedAndShownAgain() throws Exception {
        String[] proxy = JobSteps.newAccount("Hugo");
        String[] user = JobSteps.newAccount("Nora");
        // The proxy account is linked first so the members page below lists exactly one person to
        // choose.
        JobSteps.linkEmergencyContact(user, proxy);
        JobSteps.signIn(user[0]);
        String gender = app.getString(R.string.label_gender), birthday = app.getString(R.string.label_birthday),
                weight = app.getString(R.string.label_weight), height = app.getString(R.string.label_height),
                medical = app.getString(R.string.label_medical), allergies = app.getString(R.string.label_allergies), advance = app.getString(R.string.label_medical_advance);
        Activity page = settingPage(R.string.title_profile);

        Activity screen = openFromRow(page, gender);
        screen.findViewById(R.id.ll_gender_female).performClick();
        save(screen);

        screen = openFromRow(page, birthday);
        // The birthday row opens a picker; wheel 0 is turned to 1950, and only the year is checked
        // against the server's "/1950" ending.
        screen.findViewById(R.id.ll_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(picker, 0, 1950);
        confirm(picker);
        save(screen);

        // Height on the feet / inch wheels (no unit chosen yet): 5 ft 7 in is kept in centimetres.
        screen = openFromRow(page, height);
        screen.findViewById(R.id.tv_height).performClick();
        picker = ShadowDialog.getLatestDialog();
        turn(picker, 0, 5);
        turn(picker, 1, 7);
        confirm(picker);
        save(screen);

        screen = openFromRow(page, weight);
        ((EditText) screen.findViewById(R.id.et_weight)).setText("64.5");
        save(screen);

        screen = openFromRow(page, medical);
        // The checkbox turns conditions on; item 6 is expected to be saved as DIABETES, and item 2
        // on the allergies page as DAIRY.
        screen.findViewById(R.id.cb_medical).performClick();
        screen.findViewById(R.id.ll_item_6).performClick();
        save(screen);

        screen = openFromRow(page, allergies);
        screen.findViewById(R.id.ll_item_2).performClick();
        save(screen);

        // Advance directives: a DNR saved, then a health-care proxy chosen on the members page.
        screen = openFromRow(page, advance);
        screen.findViewById(R.id.cb_dnr).performClick();
        screen.findViewById(R.id.btn_topBar_menu).performClick();
        JobSteps.waitFor(screen::isFinishing);
        // The advance page's result is handed to the profile page with its result code and no
        // data; the row then reads the yes value once the page has refreshed.
        shadowOf(page).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        JobSteps.waitFor(() -> app.getString(R.string.value_yes).equals(info(page, R.id.rv_profile_setting, advance)));
        screen = openFromRow(page, advance);
        // The proxy path runs three levels deep: advance page, care page, members page. Each
        // child's result goes back by hand to the page that started it.
        screen.findViewById(R.id.ll_health_care_proxy).performClick();
        Intent toCare = shadowOf(screen).getNextStartedActivity();
        Activity care = JobSteps.open(toCare);
        care.findViewById(R.id.btn_topBar_menu).performClick();
        Intent toMembers = shadowOf(care).getNextStartedActivity();
        Activity members = JobSteps.open(toMembers);
        android.widget.ListView memberList = members.findViewById(R.id.lv_members);
        JobSteps.waitFor(() -> memberList.getAdapter().getCount() == 1);
        // Clicking member 0 picks the only linked contact; the members page's result is passed
        // back so the care page lists that person.
        memberList.performItemClick(null, 0, 0);
        shadowOf(care).receiveResult(toMembers, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        android.widget.ListView proxies = care.findViewById(R.id.lv_emergency_contacts);
        JobSteps.waitFor(() -> proxies.getAdapter().getCount() == 1);
        assertEquals(1, proxies.getAdapter().getCount());
        ArrayList<View> named = new ArrayList<>();
        proxies.getAdapter().getView(0, null, proxies).findViewsWithText(named, "Hugo", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the proxy listed by name", 1, named.size());
        // The DNR saved in the earlier step must still be on the server after the proxy is saved.
        assertTrue("the proxy's save keeps the DNR", serverProfile(user).getJSONObject("AdvMedDirectives").getBooleanValue("HasDNR"));
        // Leaving the care page with back produces the result the advance page needs before its
        // own save button is pressed.
        care.onBackPressed();
        shadowOf(screen).receiveResult(toCare, shadowOf(care).getResultCode(), shadowOf(care).getResultIntent());
        screen.findViewById(R.id.btn_topBar_menu).performClick();
        JobSteps.waitFor(screen::isFinishing);

        JSONObject saved = serverProfile(user);
        assertEquals("Female", saved.getString("Gender"));
        assertTrue(saved.getString("Birthday"), saved.getString("Birthday").endsWith("/1950"));
        assertEquals("64.5", saved.getString("Weight"));
        // The tolerance of 0.001 accepts the 170.18 cm conversion despite floating-point rounding.
        assertEquals(170.18, saved.getDoubleValue("Height"), 0.001);
        assertEquals("DIABETES", saved.getJSONObject("MedicalConditions").getJSONArray("Conditions").getString(0));
        assertEquals("DAIRY", saved.getJSONObject("Allergies").getJSONArray("AllergySet").getString(0));
        assertTrue(saved.getJSONObject("AdvMedDirectives").getBooleanValue("HasDNR"));
        assertEquals("the proxy kept by the page's save", "Hugo",
                saved.getJSONObject("AdvMedDirectives").getJSONArray("HealthCareProxyDetails").getJSONObject(0).getString("FirstName"));

        Activity again = settingPage(R.string.title_profile);
        // The re-opened page fills its rows after loading, so the wait guards every read that
        // follows.
        JobSteps.waitFor(() -> "Female".equals(info(again, R.id.rv_profile_setting, gender)));
        assertEquals("Female", info(again, R.id.rv_profile_setting, gender));
        assertEquals(saved.getString("Birthday"), info(again, R.id.rv_profile_setting, birthday));
        assertTrue(info(again, R.id.rv_profile_setting, weight).startsWith("64.5"));
        assertTrue(info(again, R.id.rv_profile_setting, height).startsWith("170.2"));
        String yes = app.getString(R.string.value_yes);
        assertEquals(yes, info(again, R.id.rv_profile_setting, medical));
        assertEquals(yes, info(again, R.id.rv_profile_setting, allergies));
        assertEquals(yes, info(again, R.id.rv_profile_setting, advance));
    }

    @Test
    public void genderSavedBeforeOneIsChosenAsksForOne() throws Exception {
        String[] user = JobSteps.newAccount("Pia");
        JobSteps.signIn(user[0]);
        Activity screen = openFromRow(settingPage(R.string.title_profile), app.getString(R.string.label_gender));
        // Saving with no gender chosen shows the tips_no_gender_selected toast and leaves the page
        // open.
        screen.findViewById(R.id.btnTopbarGo).performClick();
        assertEquals(app.getString(R.string.tips_no_gender_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void advanceDirectivesOfACareeAreSavedToTheCaree() throws Exception {
        String[] carer = JobSteps.newAccount("Otto");
        String[] caree = JobSteps.newAccount("Edna");
        JobSteps.linkCarer(caree, carer);
        JobSteps.signIn(carer[0]);
        // The carer reads the caree's profile through the GiveeId query, and that model opens the
        // advance page for the caree's id.
        UserModel careeModel = JSON.parseObject(JobSteps.call(carer[2], "GET",
                "setting/users/" + carer[1] + "/profile?GiveeId=" + caree[1], null), UserModel.class);
        Activity screen = JobSteps.open(ProfileMedicalAdvActivity.createIntent(app, careeModel, caree[1]));
        screen.findViewById(R.id.cb_dnr).performClick();
        screen.findViewById(R.id.btn_topBar_menu).performClick();
        JobSteps.waitFor(screen::isFinishing);
        JSONObject saved = serverProfile(caree).getJSONObject("AdvMedDirectives");
        assertNotNull("the caree's directives saved", saved);
        assertTrue(saved.getBooleanValue("HasDNR"));
        // The carer's own profile still has the carer's first name and no advance directives, so
        // the save went only to the caree.
        assertEquals("Otto", serverProfile(carer).getString("FirstName"));
        assertNull(serverProfile(carer).get("AdvMedDirectives"));
    }

    @Test
    public void avatarPickedCroppedUploadedAndShown() throws Exception {
        String[] user = JobSteps.newAccount("Olga");
        JobSteps.signIn(user[0]);
        // Storage and camera permissions are granted up front so the picker and the in-app camera
        // open without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Activity account = settingPage(R.string.title_Account);
        account.findViewById(R.id.rl_avatar).performClick();
        Activity face = JobSteps.open(shadowOf(account).getNextStartedActivity());

        // The top bar's right icon: the gallery / camera menu; the gallery opens the photo picker.
        face.findViewById(R.id.btn_topBar_menu).performClick();
        // The menu page's choice is passed back to the face page, which then starts the photo
        // picker for entry 0.
        Intent toMenu = shadowOf(face).getNextStartedActivity();
        Activity menu = JobSteps.open(toMenu);
        android.widget.ListView items = menu.findViewById(R.id.lvBottomMenuWindow);
        items.performItemClick(null, 0, 0);
        shadowOf(face).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        Intent toPicker = shadowOf(face).getNextStartedActivity();
        // A 640 x 400 picture in the phone's Pictures folder, listed after the picker's camera row.
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // The picture is written before the picker is built, so the list it shows already contains
        // the file.
        pictures.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(pictures, "beach.jpg"))) {
            android.graphics.Bitmap.createBitmap(640, 400, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity picker = JobSteps.open(toPicker);
        android.widget.ListView photos = find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        assertEquals("beach.jpg", photos.getAdapter().getItem(1));
        // Position 1 selects the file, since position 0 is the camera row.
        photos.performItemClick(null, 1, 1);
        shadowOf(face).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String url = String.format(com.telveno.coco.util.HttpRequest.URL_USER_FACE_PHOTO, user[1]);
        android.graphics.Bitmap[] uploaded = new android.graphics.Bitmap[1];
        // `fetch` returns null until the server has the photo, so the loop polls until the upload
        // arrives; the slot keeps the last bitmap.
        JobSteps.waitFor(() -> (uploaded[0] = fetch(url)) != null);
        assertNotNull("the face photo on the server", uploaded[0]);
        // A 640 x 400 picture cut square keeps the shorter side, giving 400 x 400.
        assertEquals("cut square", 400, uploaded[0].getWidth());
        assertEquals(400, uploaded[0].getHeight());
        JobSteps.waitFor(() -> ((android.widget.ImageView) face.findViewById(R.id.civ_user_face_photo)).getDrawable() != null);
        assertNotNull("the picture shown", ((android.widget.ImageView) face.findViewById(R.id.civ_user_face_photo)).getDrawable());

        // The camera entry: a picture from the in-app camera, cut square on the crop page, replaces it.
        face.findViewById(R.id.btn_topBar_menu).performClick();
        toMenu = shadowOf(face).getNextStartedActivity();
        menu = JobSteps.open(toMenu);
        ((android.widget.ListView) menu.findViewById(R.id.lvBottomMenuWindow)).performItemClick(null, 1, 1);
        shadowOf(face).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        Intent toCamera = shadowOf(face).getNextStartedActivity();
        Activity camera = JobSteps.open(toCamera);
        // The shutter is found by its label; a down event, 100 ms of looper time, then an up event
        // make a full press.
        View shutter = button(camera.getWindow().getDecorView(), "\u25CF");
        long t = android.os.SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        shutter.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(face).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent toCrop = shadowOf(face).getNextStartedActivity();
        // The camera result must lead to the crop page, which is confirmed with its OK button.
        assertEquals(com.yalantis.ucrop.UCropActivity.class.getName(), toCrop.getComponent().getClassName());
        Activity crop = JobSteps.open(toCrop);
        button(crop.getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        shadowOf(face).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        android.graphics.Bitmap first = uploaded[0];
        // The earlier bitmap is kept so the wait ends only when the server returns a different
        // picture.
        JobSteps.waitFor(() -> (uploaded[0] = fetch(url)) != null && !uploaded[0].sameAs(first));
        assertTrue("the camera picture replaced the photo", !uploaded[0].sameAs(first));
        assertEquals(uploaded[0].getWidth(), uploaded[0].getHeight());
    }

    /**
     * Depth-first search for the first `Button` whose text equals the given text exactly; null
     * when none matches.
     */
    private static View button(View v, String text) {
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = button(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A plain HTTP GET; any status other than 200 returns null so callers keep polling.
     */
    private static android.graphics.Bitmap fetch(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (c.getResponseCode() != 200) return null;
        try (java.io.InputStream in = c.getInputStream()) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    /** Turns a wheel of a picker dialog to a value, as a finger does. */
    static void turn(Dialog picker, int wheel, int value) {
        // Wheels are indexed in depth-first order over the dialog's view tree, so index 0 is the
        // first `NumberPicker` found.
        ArrayList<android.widget.NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        android.widget.NumberPicker w = wheels.get(wheel);
        int old = w.getValue();
        // `setValue` does not call the change listener, so the listener is read from the picker by
        // reflection and called with the old and new values.
        w.setValue(value);
        ((android.widget.NumberPicker.OnValueChangeListener) org.robolectric.util.ReflectionHelpers
                .getField(w, "mOnValueChangeListener")).onValueChange(w, old, value);
        // Runs work the listener posted to the main looper before the caller confirms.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first view in the dialog showing the platform's OK text.
     */
    static void confirm(Dialog picker) {
        ArrayList<View> ok = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(ok,
                RuntimeEnvironment.getApplication().getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    private static void collect(View v, ArrayList<android.widget.NumberPicker> out) {
        // A `NumberPicker` is added without looking inside it, so its own child views are never
        // scanned.
        if (v instanceof android.widget.NumberPicker) out.add((android.widget.NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns `v` itself when it matches, else the first matching descendant depth-first, else
     * null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
