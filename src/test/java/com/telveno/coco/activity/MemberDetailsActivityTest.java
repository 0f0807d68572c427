/*
 * Builds MemberDetailsActivity from a MemberModel while a LocalApi serves localhost, so any call
 * the screen makes stays off the network. The test checks the relationship label, taps the
 * relationship row and inspects the intent it starts for MemberRelationshipsActivity. It then
 * feeds a result back through the shadow and checks that both labels change. setUp starts the
 * server and installs the controller for user "u1" before each test. tearDown stops it, which also
 * clears the server property and the controller.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberModel;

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
 * The member screen has the relationships screen save the member's relationship (it passes the
 * origin and the member's id) and shows the choice that comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberDetailsActivityTest {

    /**
     * A new server for each test: requests recorded in one test never show up in another.
     */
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
    public void editsTheRelationshipThroughTheRelationshipsScreen() {
        MemberModel member = new MemberModel();
        member.setUseeId("u3");
        member.setFirstName("Bo");
        member.setRelationship("FAMILY");
        member.setPermissions(new String[]{"HEALTH"});
        ActivityController<MemberDetailsActivity> controller = Robolectric.buildActivity(MemberDetailsActivity.class,
                MemberDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), member));
        controller.get().setTheme(R.style.AppTheme);
        MemberDetailsActivity activity = controller.setup().get();
        TextView relationship = activity.findViewById(R.id.tv_member_relationship);
        // The stored key "FAMILY" is shown as the localized R.string.group_family text, not as the
        // key itself.
        assertEquals(activity.getString(R.string.group_family), relationship.getText().toString());

        activity.findViewById(R.id.ll_member_relationship).performClick();
        // Lets a start posted to the main looper run, so getNextStartedActivity below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(MemberRelationshipsActivity.class.getName(), edit.getComponent().getClassName());
        // The relationship and the permissions travel joined by commas: "FAMILY" with {"HEALTH"}
        // gives "FAMILY,HEALTH".
        assertEquals("FAMILY,HEALTH", edit.getStringExtra(MemberRelationshipsActivity.INTENT_VALUE));
        assertEquals(MemberRelationshipsActivity.INTENT_FROM_MEMBER_DETAILS, edit.getStringExtra(MemberRelationshipsActivity.INTENT_FROM));
        // The member's useeId goes along with the origin, so the relationships screen can save the
        // relationship for "u3".
        assertEquals("u3", edit.getStringExtra(MemberRelationshipsActivity.INTENT_VALUE_USEEID));

        // receiveResult calls the screen's onActivityResult with this intent, using the
        // "relationship" and "permission" extra names the screen reads.
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent()
                .putExtra("relationship", "Friend").putExtra("permission", new String[]{"ADMIN"}));
        // The display name "Friend" maps to the group_friends label, and "ADMIN" maps to
        // group_permission_admin below.
        assertEquals(activity.getString(R.string.group_friends), relationship.getText().toString());
        assertEquals(activity.getString(R.string.group_permission_admin),
                ((TextView) activity.findViewById(R.id.tv_member_permissions)).getText().toString());
    }
}
