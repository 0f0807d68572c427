package com.telveno.coco.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.common.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The steps that the emergency and location job tests share: accounts on the backend stand-in, sign-in, waiting. */
final class JobSteps {

    static final String PASSWORD = "aspen31";

    private JobSteps() {
    }

    /** A new account through the server's sign-up calls; returns {phone, userId, session}. */
    static String[] newAccount(String name) throws Exception {
        String phone = String.valueOf(5_000_000 + (int) (Math.random() * 999_999));
        String account = "+1-" + phone;
        call(null, "PUT", "aaa/generateCode", "{\"Phone\":\"" + account + "\"}");
        String code = CocoTestRunner.backend().verificationCode(account);
        call(null, "POST", "setting/users/profile", "{\"Phone\":\"" + account + "\",\"Code\":\"" + code
                + "\",\"Password\":\"" + PASSWORD + "\",\"FirstName\":\"" + name + "\"}");
        JSONObject login = JSON.parseObject(call(null, "PUT", "aaa/user/login",
                "{\"AccountId\":\"" + account + "\",\"Password\":\"" + PASSWORD + "\",\"System\":\"android\"}"));
        return new String[]{phone, login.getString("UserId"), login.getString("SessionId")};
    }

    static String call(String session, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (session != null) c.setRequestProperty("Session-Id", session);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(method + " " + path + " -> " + c.getResponseCode(), c.getResponseCode() < 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The caree invites the helper as an emergency contact and the helper accepts. */
    static void linkEmergencyContact(String[] caree, String[] helper, String helperName) throws Exception {
        call(caree[2], "POST", "setting/users/" + caree[1] + "/members",
                "{\"Phone\":\"+1-" + helper[0] + "\",\"Relationship\":\"Son\",\"EctContact\":true}");
        call(helper[2], "PUT", "setting/users/" + helper[1] + "/members/invitations-mgmt",
                "{\"UserId\":\"" + caree[1] + "\",\"Accepted\":true}");
        call(caree[2], "POST", "setting/users/" + caree[1] + "/econtacts",
                "{\"UserId\":\"" + helper[1] + "\",\"FirstName\":\"" + helperName + "\"}");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Signs in through the login screen; returns the intent of the main screen it opens. */
    static Intent signIn(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etLoginPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.etLoginPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        final Intent[] main = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(login).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().endsWith("MainTabActivity")) {
                    main[0] = next;
                }
            }
            return main[0] != null;
        });
        assertNotNull("login opens the main screen", main[0]);
        return main[0];
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent i) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
    }
}
