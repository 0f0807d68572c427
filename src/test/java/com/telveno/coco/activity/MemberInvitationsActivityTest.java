/*
 * Runs MemberInvitationsActivity against a LocalApi that answers the invitations-new path of user
 * "u1" with a single invitation from "u2" named Ann. The test waits until the list adapter holds
 * that row and clicks the row's accept button. It then waits for three recorded requests and
 * checks their order: the first load, the PUT of the answer to invitations-mgmt, and a second
 * load.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The invitations screen lists the invitations of the server and sends the answer of a row's
 * accept button for the inviter, then reloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberInvitationsActivityTest {

    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        // Set before the activity starts, so the first load already gets this body; any other path
        // would be answered with "{}".
        api.reply("/v1/setting/users/u1/members/invitations-new",
                "{\"Invitations\":[{\"UserId\":\"u2\",\"FirstName\":\"Ann\",\"Relationships\":[\"FAMILY\"]}]}");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void acceptingAnInvitationSendsTheAnswerAndReloads() throws Exception {
        ActivityController<MemberInvitationsActivity> controller = Robolectric.buildActivity(MemberInvitationsActivity.class,
                MemberInvitationsActivity.createIntent(RuntimeEnvironment.getApplication()));
        controller.get().setTheme(R.style.AppTheme);
        MemberInvitationsActivity activity = controller.setup().get();
        ListView list = activity.findViewById(R.id.lv_invitations);
        // The list fills from an HTTP reply, so await runs the main looper until the row arrives;
        // it gives up after about four seconds without failing.
        LocalApi.await(() -> list.getAdapter().getCount() == 1);

        // Passing a null convertView inflates a fresh row, and its accept listener is bound there.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
        row.findViewById(R.id.btn_accept).performClick();
        // If the count never reaches 3, await simply returns, and the size assertion below is what
        // reports it.
        LocalApi.await(() -> api.requests.size() == 3);
        controller.destroy();

        assertEquals(3, api.requests.size());
        assertTrue(api.requests.get(0), api.requests.get(0).startsWith("GET /v1/setting/users/u1/members/invitations-new"));
        String answer = api.requests.get(1);
        assertTrue(answer, answer.startsWith("PUT /v1/setting/users/u1/members/invitations-mgmt "));
        // A record reads "METHOD uri body", so the text from the first '{' is the JSON body; this
        // holds only while the URI contains no '{'.
        JSONObject body = JSON.parseObject(answer.substring(answer.indexOf('{')));
        assertEquals("u2", body.getString("UserId"));
        assertEquals(Boolean.TRUE, body.getBoolean("Accepted"));
        assertTrue(api.requests.get(2), api.requests.get(2).startsWith("GET /v1/setting/users/u1/members/invitations-new"));
    }
}
