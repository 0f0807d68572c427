package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.LoginJobTest.tap;
import static com.telveno.coco.jobs.LoginJobTest.waitFor;
import static com.telveno.coco.jobs.PasswordChangeJobTest.signUp;
import static com.telveno.coco.jobs.PasswordChangeJobTest.started;
import static com.telveno.coco.jobs.PasswordChangeJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.coco.activity.FirstLoginBodyActivity;
import com.telveno.coco.activity.FirstLoginGenderActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Job 8: after the first login the guide leads to the gender and birthday step, which saves both
 * to the server's profile; the body step saves height, weight and units; the contact step invites
 * one contact on the server and sends an unpaid user to subscribe for a second.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class OnboardingJobTest {

    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /** The profile as the server keeps it, read with the app's session. */
    private static JSONObject profile() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1/setting/users/"
                + ApplicationController.getInstance().getCurrentUserId() + "/profile").openConnection();
        c.setRequestProperty("Session-Id", ApplicationController.getInstance().getSessionId());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            JSONObject body = JSON.parseObject(s.next());
            return body.containsKey("Gender") ? body : body.getJSONObject("Data");
        }
    }

    /** Taps the OK button of the picker dialog now showing. */
    private static void confirmPicker() {
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(android.R.string.ok));
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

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

    @Test
    public void guideGenderBodyContactSavedUpToAddDevice() throws Exception {
        String number = "555" + (1000 + (int) (Math.random() * 9000));
        signUp("+1-" + number, "aspen36");
        String friend = "555" + (1000000 + (int) (Math.random() * 9000000));
        signUp("+1-" + friend, "aspen36");
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        DataManager.getInstance().saveAgree("agree");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginPhone, number);
        type(login, R.id.etLoginPassword, "aspen36");
        tap(login, R.id.btnLogin);
        waitFor(() -> login.isFinishing());

        FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class).setup().get();
        Thread.sleep(520);
        find(guide.getWindow().getDecorView(), "Next").performClick();
        Intent toGender = started(guide, FirstLoginGenderActivity.class);
        FirstLoginGenderActivity gender = Robolectric.buildActivity(FirstLoginGenderActivity.class, toGender).setup().get();
        tap(gender, R.id.iv_female);
        tap(gender, R.id.tv_height);
        confirmPicker();
        String birthday = ((android.widget.TextView) gender.findViewById(R.id.tv_height)).getText().toString();
        tap(gender, R.id.btn_next);
        waitFor(() -> shadowOf(gender).peekNextStartedActivity() != null);
        Intent toBody = started(gender, FirstLoginBodyActivity.class);
        JSONObject saved = profile();
        assertEquals("Female", saved.getString("Gender"));
        assertEquals(birthday, saved.getString("Birthday"));

        // height 5 ft 4 in and weight 170 lb as preset, then metric units
        FirstLoginBodyActivity body = Robolectric.buildActivity(FirstLoginBodyActivity.class, toBody).setup().get();
        tap(body, R.id.tv_height_value);
        confirmPicker();
        tap(body, R.id.tv_weight_value);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        tap(body, R.id.rb_metric);
        tap(body, R.id.btn_next);
        waitFor(() -> shadowOf(body).peekNextStartedActivity() != null);
        Intent toContact = started(body, FirstLoginAddContactActivity.class);
        saved = profile();
        assertEquals("Metric", saved.getString("Unit"));
        assertEquals(5 * 30.48 + 4 * 2.54, Double.parseDouble(saved.getString("Height")), 0.01);
        assertEquals(77.1, Double.parseDouble(saved.getString("Weight")), 0.1);

        // one contact is invited; a second needs premium, so an unpaid user is sent to subscribe
        FirstLoginAddContactActivity contact = Robolectric.buildActivity(FirstLoginAddContactActivity.class, toContact).setup().get();
        type(contact, R.id.et_phone, friend);
        type(contact, R.id.edit_nick, "Ivy");
        tap(contact, R.id.radio_family);
        tap(contact, R.id.btn_send);
        RecyclerView pending = contact.findViewById(R.id.recycler);
        waitFor(() -> pending.getAdapter() != null);
        assertEquals(1, pending.getAdapter().getItemCount());
        Thread.sleep(520);
        find(contact.getWindow().getDecorView(), contact.getString(R.string.menu_contact_add)).performClick();
        started(contact, SubscriptionActivity.class);
        Thread.sleep(520);
        find(contact.getWindow().getDecorView(), "Next").performClick();
        started(contact, FirstLoginAddDeviceActivity.class);
    }
}
