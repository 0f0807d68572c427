/*
 * Runs MemberInviteActivity against a LocalApi on localhost and fills in the invitation the way a
 * user would. First the relationship row opens MemberRelationshipsActivity, whose result is fed
 * back through the shadow. Then the phone is typed and the top-bar button submits. The test waits
 * for the screen to finish and checks three things: exactly one POST reached the members path of
 * user "u1", its JSON body has the expected fields, and the result is RESULT_OK.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowActivity;

/**
 * The invite screen posts the phone, the relationship key and the permissions picked to the
 * members endpoint of a server on localhost, and closes on success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberInviteActivityTest {

    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void postsTheInvitationAndCloses() throws Exception {
        ActivityController<MemberInviteActivity> controller = Robolectric.buildActivity(MemberInviteActivity.class,
                MemberInviteActivity.createIntent(RuntimeEnvironment.getApplication()));
        controller.get().setTheme(R.style.AppTheme);
        MemberInviteActivity activity = controller.setup().get();
        // One shadow serves two purposes: it reads the started picker intent and, at the end, the
        // screen's result code.
        ShadowActivity shadow = shadowOf(activity);

        // The relationship comes back from MemberRelationshipsActivity as its display name.
        activity.findViewById(R.id.ll_invite_relationship).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(MemberRelationshipsActivity.class.getName(), picker.getComponent().getClassName());
        // The picker hands back the display name "Account Manager", and the screen has to turn it
        // into the key sent to the server.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("relationship", "Account Manager").putExtra("permission", new String[]{"HEALTH"}));

        ((EditText) activity.findViewById(R.id.et_phone)).setText("5550100123");
        activity.findViewById(R.id.btnTopbarGo).performClick();
        // The screen finishes only once the POST succeeds, and LocalApi answers it with 200 and
        // "{}".
        LocalApi.await(activity::isFinishing);

        // Exactly one request is expected: picking the relationship went through an activity
        // result and made no server call.
        assertEquals(1, api.requests.size());
        String request = api.requests.get(0);
        assertTrue(request, request.startsWith("POST /v1/setting/users/u1/members "));
        JSONObject body = JSON.parseObject(request.substring(request.indexOf('{')));
        // The typed "5550100123" goes out as "+1-5550100123". No country was picked in this test,
        // so the "+1-" prefix is the screen's own default.
        assertEquals("+1-5550100123", body.getString("Phone"));
        // "Account Manager" becomes "ACCOUNT_MANAGER": the display name is mapped back to its
        // upper-case key.
        assertEquals("ACCOUNT_MANAGER", body.getString("Relationship"));
        assertEquals("[\"HEALTH\"]", body.getJSONArray("Permissions").toJSONString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
