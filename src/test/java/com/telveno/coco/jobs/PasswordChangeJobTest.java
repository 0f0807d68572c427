/*
 * Exercises password changes against the test backend: an account is created over HTTP, sent a
 * temporary password through the forgot-password request, and then signed in on the login screen.
 * The forced-change screen that the main tab screen starts must reject a mismatched confirmation
 * before it saves. It must then lead to the first-login guide. The settings change is then checked
 * twice, first with a wrong old password and then with the right one. Each saved password is
 * proved by a direct login call that returns 200. The static helpers are shared with other job
 * tests.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.LoginJobTest.tap;
import static com.telveno.coco.jobs.LoginJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.ChangePassWordActivity;
import com.telveno.coco.activity.FirstGuideActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.LoginChangePassWordActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;

import com.telveno.library.ui.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A login with a temporary password forces a new one (then the first-login guide); the
 * account settings' change of password refuses a wrong old one and saves a good one.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class PasswordChangeJobTest {

    /**
     * Logs out after every test so that the next one starts signed out, even when an assertion
     * failed halfway through.
     */
    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /**
     * Sends one request to the backend's /v1/ API and returns only the status code. The code is
     * read by getResponseCode, which also performs the request. A null body sends nothing, and the
     * response body is never read.
     */
    static int call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getResponseCode();
    }

    /** A new phone or email account, signed up on the server as the registration screens do. */
    static void signUp(String account, String password) throws Exception {
        // A string containing "@" is treated as an email; anything else counts as a phone number.
        // The JSON is built by pasting strings together, so the account and password must hold no
        // quotes or backslashes.
        String field = account.contains("@") ? "Email" : "Phone";
        // Any status below 300 counts as success. The code request must come first because the
        // backend hands out the verification code that the profile POST sends back.
        assertTrue(call("PUT", "aaa/generateCode", "{\"" + field + "\":\"" + account + "\"}") < 300);
        assertTrue(call("POST", "setting/users/profile", "{\"" + field + "\":\"" + account + "\",\"Code\":\""
                + CocoTestRunner.backend().verificationCode(account) + "\",\"Password\":\"" + password
                + "\",\"FirstName\":\"Ivy\",\"LastName\":\"Moss\"}") < 300);
    }

    /** The first activity the screen started of the given class (others it started are passed over). */
    static Intent started(Activity screen, Class<?> wanted) {
        // Each call to getNextStartedActivity removes an intent from the queue, so intents passed
        // over are consumed and later lookups cannot see them.
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null
                && !wanted.getName().equals(next.getComponent().getClassName())) {
        }
        // If no intent of the wanted class was found, the failure message names that class.
        assertNotNull(wanted.getName(), next);
        return next;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits until an AlertDialog is showing and presses its positive button. The screen must be
     * finishing straight after that click.
     */
    static void confirmSaved(Activity screen) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forcedChangeOnFirstLoginThenChangeFromSettings() throws Exception {
        // Builds a seven-digit local number from a random value between 1000 and 9999. For
        // example, 0.5 gives 1000 + 4500 = 5500, so the number is 5555500 and the account is
        // +1-5555500.
        String number = "555" + (1000 + (int) (Math.random() * 9000));
        String phone = "+1-" + number;
        signUp(phone, "birch51");
        // This call makes the backend issue the temporary password that the next line reads.
        assertEquals(200, call("PUT", "setting/users/" + phone + "/profile/iforgot-password", "{}"));
        String temporary = CocoTestRunner.backend().temporaryPassword(phone);

        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        // The agreement value is stored before the login screen is built, so the screen starts
        // with it already saved.
        DataManager.getInstance().saveAgree("agree");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen is given the local number without the "+1-" prefix that was used to
        // sign up.
        type(login, R.id.etLoginPhone, number);
        type(login, R.id.etLoginPassword, temporary);
        tap(login, R.id.btnLogin);
        waitFor(() -> login.isFinishing());

        // The main screen is built from the intent the login screen started. The forced change is
        // then looked for among everything the main screen started.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Intent forced = started(main, LoginChangePassWordActivity.class);
        LoginChangePassWordActivity change = Robolectric.buildActivity(LoginChangePassWordActivity.class, forced).setup().get();
        type(change, R.id.et_newPassword, "cedar88");
        type(change, R.id.et_confirmPassword, "cedar89");
        tap(change, R.id.btnSave);
        // The mismatched confirmation stops at a toast and never reaches the server.
        assertEquals(change.getString(R.string.tips_password_not_match), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_confirmPassword, "cedar88");
        tap(change, R.id.btnSave);
        confirmSaved(change);
        assertEquals(FirstGuideActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // Only a successful login with the new password proves it was saved, since the screen's
        // result alone does not show that.
        assertEquals(200, call("PUT", "aaa/user/login", "{\"AccountId\":\"" + phone + "\",\"Password\":\"cedar88\"}"));

        // from the account settings
        ShadowToast.reset();
        // Clearing the earlier toasts lets the wait below see only a toast raised by this screen.
        ChangePassWordActivity settings = Robolectric.buildActivity(ChangePassWordActivity.class,
                ChangePassWordActivity.createIntent(main, null, "secondly")).setup().get();
        type(settings, R.id.et_oldPassword, "wrong11");
        type(settings, R.id.et_newPassword, "maple77");
        type(settings, R.id.et_confirmPassword, "maple77");
        tap(settings, R.id.btnSave);
        // A wrong old password must produce a toast and leave the screen open.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(settings.isFinishing());
        type(settings, R.id.et_oldPassword, "cedar88");
        tap(settings, R.id.btnSave);
        confirmSaved(settings);
        assertEquals(200, call("PUT", "aaa/user/login", "{\"AccountId\":\"" + phone + "\",\"Password\":\"maple77\"}"));
    }
}
