/*
 * Drives the forgot-password screens end to end against the test backend and checks the result by
 * logging in through the server. The phone and email tests share one chooser screen: each branch
 * is started from it, its started intent builds the next screen, and the helper `loginWorks`
 * proves the temporary password the backend reports now works. The five-step tests walk one
 * `ForgotPasswordActivity` through its panels in order, waiting for each panel to show before
 * typing into it.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.LoginJobTest.tap;
import static com.telveno.coco.jobs.PasswordChangeJobTest.call;
import static com.telveno.coco.jobs.PasswordChangeJobTest.confirmSaved;
import static com.telveno.coco.jobs.PasswordChangeJobTest.signUp;
import static com.telveno.coco.jobs.PasswordChangeJobTest.started;
import static com.telveno.coco.jobs.PasswordChangeJobTest.type;
import static com.telveno.coco.jobs.LoginJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.ForgotPassworPhoneActivity;
import com.telveno.coco.activity.ForgotPasswordActivity;
import com.telveno.coco.activity.ForgotPasswordActivity2;
import com.telveno.coco.activity.ForgotPasswordEmailActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password, by phone or by email (the server sets a temporary password, the screen
 * sends the user back to login), and the older five-step reset by a code sent to the phone.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class ForgotPasswordJobTest {

    /**
     * Asserts the server answers 200 to a login request. The JSON body is built by concatenation,
     * so account "+1-5554321" with "birch51" becomes
     * {"AccountId":"+1-5554321","Password":"birch51"}.
     */
    private static void loginWorks(String account, String password) throws Exception {
        assertEquals(200, call("PUT", "aaa/user/login",
                "{\"AccountId\":\"" + account + "\",\"Password\":\"" + password + "\"}"));
    }

    @Test
    public void forgotPasswordByPhoneAndByEmail() throws Exception {
        // A four-digit suffix from 1000 to 9999 after "555", for example "5554321", so repeated
        // runs are unlikely to reuse an account.
        String number = "555" + (1000 + (int) (Math.random() * 9000));
        String email = "fern" + number + "@mail.example";
        // The account is stored with the "+1-" prefix, while the phone screen gets the bare
        // number; the backend lookups and logins below use the prefixed form.
        signUp("+1-" + number, "birch51");
        signUp(email, "birch51");

        // This chooser stays open for both branches, so the email branch below is started from the
        // same instance.
        ForgotPasswordActivity2 choose = Robolectric.buildActivity(ForgotPasswordActivity2.class).setup().get();
        tap(choose, R.id.ly_phone);
        ForgotPassworPhoneActivity byPhone = Robolectric.buildActivity(ForgotPassworPhoneActivity.class,
                started(choose, ForgotPassworPhoneActivity.class)).setup().get();
        type(byPhone, R.id.etLoginPhone, number);
        tap(byPhone, R.id.btn_next);
        confirmSaved(byPhone);
        started(byPhone, LoginActivity.class);
        // The login works only if the reset replaced the sign-up password with the temporary one
        // the backend now holds for this account.
        loginWorks("+1-" + number, CocoTestRunner.backend().temporaryPassword("+1-" + number));

        tap(choose, R.id.ly_email);
        ForgotPasswordEmailActivity byEmail = Robolectric.buildActivity(ForgotPasswordEmailActivity.class,
                started(choose, ForgotPasswordEmailActivity.class)).setup().get();
        type(byEmail, R.id.et_email, email);
        tap(byEmail, R.id.btn_next);
        confirmSaved(byEmail);
        started(byEmail, LoginActivity.class);
        loginWorks(email, CocoTestRunner.backend().temporaryPassword(email));
    }

    @Test
    public void fiveStepResetRefusesWeakPassword() throws Exception {
        // The same 1000 to 9999 suffix as in the first test, giving a fresh phone account.
        String number = "555" + (1000 + (int) (Math.random() * 9000));
        signUp("+1-" + number, "birch51");

        ForgotPasswordActivity reset = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(reset, R.id.et_phone, number);
        tap(reset, R.id.btn_step1);
        // Each step's panel appears only after that step's request has been handled, so each wait
        // must finish before the next field is typed.
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_associates).getVisibility() == View.VISIBLE);
        tap(reset, R.id.btn_step2);
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_code).getVisibility() == View.VISIBLE);
        // The code is read from the test backend for the prefixed number, the same key the account
        // was signed up with.
        type(reset, R.id.et_code, CocoTestRunner.backend().verificationCode("+1-" + number));
        tap(reset, R.id.btn_step3);
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_reset).getVisibility() == View.VISIBLE);

        // A letters-only password must be refused with the tips_password_contain toast. The reset
        // panel stays, so the same fields are retyped with a password that has digits.
        type(reset, R.id.et_password_new, "abcdefg");
        type(reset, R.id.et_password_confirm, "abcdefg");
        tap(reset, R.id.btn_step4);
        assertEquals(reset.getString(R.string.tips_password_contain), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_password_new, "aspen64");
        type(reset, R.id.et_password_confirm, "aspen64");
        tap(reset, R.id.btn_step4);
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_complete).getVisibility() == View.VISIBLE);
        // The new password is checked on the server before the final step, so this does not depend
        // on the completion screen.
        loginWorks("+1-" + number, "aspen64");

        // The last step opens login and closes the reset screen.
        tap(reset, R.id.btn_step5);
        started(reset, LoginActivity.class);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void fiveStepResetByEmailSendsTheCodeToTheAddress() throws Exception {
        String email = "reed" + (1000 + (int) (Math.random() * 9000)) + "@mail.example";
        signUp(email, "birch51");

        ForgotPasswordActivity reset = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Switches the first step from phone to email input before the address is typed.
        tap(reset, R.id.tv_switch_type);
        type(reset, R.id.etLogin_email, email);
        tap(reset, R.id.btn_step1);
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_associates).getVisibility() == View.VISIBLE);
        tap(reset, R.id.btn_step2);
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_code).getVisibility() == View.VISIBLE);
        type(reset, R.id.et_code, CocoTestRunner.backend().verificationCode(email));
        tap(reset, R.id.btn_step3);
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_reset).getVisibility() == View.VISIBLE);
        type(reset, R.id.et_password_new, "aspen64");
        type(reset, R.id.et_password_confirm, "aspen64");
        tap(reset, R.id.btn_step4);
        waitFor(() -> reset.findViewById(R.id.ll_forgot_password_complete).getVisibility() == View.VISIBLE);
        loginWorks(email, "aspen64");
    }
}
