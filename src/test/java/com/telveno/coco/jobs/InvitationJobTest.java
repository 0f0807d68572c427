/*
 * Checks a circle invitation end to end. One account logs in and invites a phone number over raw
 * HTTP. The app, signed in through SettingsJobTest.login, then lists the invitation and accepts
 * it. Finally the inviter's member list on the server must show that phone as accepted. call is
 * the only HTTP path here, and the inviter's UserId and SessionId from the login response carry
 * through to the later calls.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.MemberInvitationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Circle invitations: Grace invites Ada on the server; Ada accepts on her invitations page. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class InvitationJobTest {

    /**
     * Sends to baseUrl + "/v1" + path, so path must start with "/". The Session-Id header is sent
     * only when a session is given, and the body is serialized with fastjson as UTF-8. Status 400
     * and up is read from the error stream instead of throwing, so the server's body still comes
     * back. An empty body gives null.
     */
    private static JSONObject call(String method, String path, String session, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (session != null) c.setRequestProperty("Session-Id", session);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // getErrorStream may be null. try-with-resources accepts a null resource and skips closing
        // it, which is why the read checks for null on the next line.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) in.transferTo(buf);
        }
        String text = buf.toString("UTF-8");
        return text.isEmpty() ? null : JSON.parseObject(text);
    }

    @Test
    public void invitationAcceptedOnTheInvitationsPage() throws Exception {
        // Logs in with an email account id. The response's UserId and SessionId address and
        // authorize the invite and the later member lookup.
        JSONObject grace = call("PUT", "/aaa/user/login", null,
                JSON.parseObject("{\"AccountId\":\"grace@mail.example\",\"Password\":\"larch77\",\"System\":\"android\"}"));
        // Invites the phone +1-5550100 as a Friend member of the inviter's circle.
        call("POST", "/setting/users/" + grace.getString("UserId") + "/members", grace.getString("SessionId"),
                JSON.parseObject("{\"Phone\":\"+1-5550100\",\"Relationship\":\"Friend\"}"));

        SettingsJobTest.login();
        Activity page = Robolectric.buildActivity(MemberInvitationsActivity.class,
                MemberInvitationsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView lv = page.findViewById(R.id.lv_invitations);
        // The page's list must come to hold exactly one invitation, the one just sent.
        SettingsJobTest.waitFor("Grace's invitation listed", () -> lv.getAdapter().getCount() == 1);

        // The row is built from the adapter at position 0 instead of taken from the ListView's
        // children, so no layout pass is needed before its accept button is clicked.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_accept).performClick();
        // The list emptying is taken as the accept having gone through, before the server is
        // asked.
        SettingsJobTest.waitFor("the invitation gone once accepted", () -> lv.getAdapter().getCount() == 0);
        JSONObject members = call("GET", "/setting/users/" + grace.getString("UserId") + "/members",
                grace.getString("SessionId"), null);
        // The first relationship is the invited phone, since this inviter invited only one member.
        JSONObject ada = members.getJSONArray("Relationships").getJSONObject(0);
        assertEquals("+1-5550100", ada.getString("Phone"));
        assertEquals(true, ada.getBooleanValue("Accepted"));
    }
}
