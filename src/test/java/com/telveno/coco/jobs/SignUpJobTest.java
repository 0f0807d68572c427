/*
 * Walks the sign-up job from start to end under Robolectric, using the tap, type, waitFor and call
 * helpers of the other job tests. The web page is checked by comparing the WebView's last loaded
 * URL with the activity's url field. The native registration is then driven one step button at a
 * time, and after each step waitFor holds until the next panel is visible.
 * CocoTestRunner.backend() supplies the verification code, so no real message is read.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.JobSteps.open;
import static com.telveno.coco.jobs.JobSteps.started;
import static com.telveno.coco.jobs.LoginJobTest.tap;
import static com.telveno.coco.jobs.LoginJobTest.waitFor;
import static com.telveno.coco.jobs.PasswordChangeJobTest.call;
import static com.telveno.coco.jobs.PasswordChangeJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.RegistrationActivity;
import com.telveno.coco.activity.SignUpActivity;
import com.telveno.coco.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen's sign-up link opens the sign-up web page; and the native registration:
 * phone check, code sent and verified, profile created (a weak password refused), after which the
 * account logs in.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class SignUpJobTest {

    @Test
    public void signUpPageAndNativeRegistration() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.ll_invitation);
        SignUpActivity page = (SignUpActivity) open(started(login, SignUpActivity.class));
        WebView web = page.findViewById(R.id.wb_sign);
        assertEquals(page.url, shadowOf(web).getLastLoadedUrl());

        // Math.random() lies in [0, 1), so the suffix runs from 1000 to 9999. For example, 0.25
        // gives 1000 + 2250 = 3250, which makes the number "5553250". A new number each run makes
        // a clash with an account registered by an earlier run unlikely.
        String number = "555" + (1000 + (int) (Math.random() * 9000));
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class,
                RegistrationActivity.createIntent(page)).setup().get();
        tap(reg, R.id.btn_step1);
        type(reg, R.id.et_phone, number);
        type(reg, R.id.et_name, "Rowan Tate");
        tap(reg, R.id.btn_step2);
        // The code is polled as well as the panel, because the backend holds it only after the
        // request; typing before then would type null. Its key, "+1-" followed by the number, is
        // the same AccountId used to log in below.
        waitFor(() -> reg.findViewById(R.id.ll_registration_code).getVisibility() == View.VISIBLE
                && CocoTestRunner.backend().verificationCode("+1-" + number) != null);
        type(reg, R.id.et_code, CocoTestRunner.backend().verificationCode("+1-" + number));
        tap(reg, R.id.btn_step3);
        waitFor(() -> reg.findViewById(R.id.ll_registration_password).getVisibility() == View.VISIBLE);

        type(reg, R.id.et_password, "rowantate");
        tap(reg, R.id.btn_step4);
        // The letters-only password must be refused with the tips_password_contain toast before
        // the accepted one is typed into the same field.
        assertEquals(reg.getString(R.string.tips_password_contain), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_password, "rowan99");
        tap(reg, R.id.btn_step4);
        waitFor(() -> reg.findViewById(R.id.ll_registration_finish).getVisibility() == View.VISIBLE);
        // A 200 from the login call shows that the account was created with the second password,
        // not the refused one.
        assertEquals(200, call("PUT", "aaa/user/login",
                "{\"AccountId\":\"+1-" + number + "\",\"Password\":\"rowan99\"}"));
        tap(reg, R.id.btn_step5);
        assertTrue(reg.isFinishing());
    }
}
