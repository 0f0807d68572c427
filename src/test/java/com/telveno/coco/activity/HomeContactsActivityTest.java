/*
 * Exercises HomeContactsActivity against a LocalApi that answers the all-members path with two
 * relationships: one contact the user added, and one pending invitation another user sent.
 * startAndLoad builds the activity and waits for both rows. bindRow and clickRow bind single rows
 * through the adapter and tap them. The tests then read the started Intent or the requests the
 * LocalApi recorded, and the LocalApi is new for each test and stopped in tearDown.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The contacts screen lists every relationship of the server; a contact opens the edit screen and
 * an invitation someone else sent opens the answer screen, each with the member as "bean"; a
 * confirmed delete removes the member on the server and reloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeContactsActivityTest {

    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        // Row 0: u1 (the user) added u3 and it is accepted, so it is a contact; row 1: u2 added u1
        // and it is not accepted, so it is an invitation the user received.
        api.reply("/v1/setting/users/u1/members/all", "{\"Relationships\":["
                + "{\"UserId\":\"u1\",\"UseeId\":\"u3\",\"FirstName\":\"Bo\",\"Relationship\":\"FAMILY\",\"Accepted\":true},"
                + "{\"UserId\":\"u2\",\"UseeId\":\"u1\",\"FirstName\":\"Ann\",\"Relationship\":\"FRIEND\",\"Accepted\":false}]}");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static View bindRow(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Creating and binding the holder through the adapter yields a row with its click
        // listeners set, without the RecyclerView laying out children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private HomeContactsActivity startAndLoad() throws Exception {
        ActivityController<HomeContactsActivity> controller = Robolectric.buildActivity(HomeContactsActivity.class,
                HomeContactsActivity.createIntent(RuntimeEnvironment.getApplication(), null));
        controller.get().setTheme(R.style.AppTheme);
        HomeContactsActivity activity = controller.setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Waits for both relationships; the assertion after it makes a short list fail on the
        // count itself.
        LocalApi.await(() -> recycler.getAdapter().getItemCount() == 2);
        assertEquals(2, recycler.getAdapter().getItemCount());
        return activity;
    }

    private Intent clickRow(HomeContactsActivity activity, RecyclerView recycler, int position) {
        View row = bindRow(recycler, position);
        row.performClick();
        View state = row.findViewById(R.id.tv_invitation_state);
        // The invitation state label is hidden on the accepted contact (row 0) and shown on the
        // pending invitation (row 1).
        assertEquals(position == 0 ? View.GONE : View.VISIBLE, state.getVisibility());
        // Read after the click, so this is the screen that row opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactsOpenEditAndReceivedInvitationsOpenTheAnswer() throws Exception {
        HomeContactsActivity activity = startAndLoad();
        RecyclerView recycler = activity.findViewById(R.id.recycler);

        Intent edit = clickRow(activity, recycler, 0);
        assertEquals(EditContactActivity.class.getName(), edit.getComponent().getClassName());
        // For a contact, the other person is the member's UseeId, u3.
        assertEquals("u3", ((MemberModel) edit.getSerializableExtra("bean")).getUseeId());

        Intent answer = clickRow(activity, recycler, 1);
        assertEquals(InvitationVerifyActivity.class.getName(), answer.getComponent().getClassName());
        // For a received invitation, the other person is the sender, held in UserId: u2.
        assertEquals("u2", ((MemberModel) answer.getSerializableExtra("bean")).getUserId());
        // With rows loaded, the empty-list label stays hidden.
        assertEquals(View.GONE, ((TextView) activity.findViewById(R.id.tv_contacts_empty)).getVisibility());
    }

    @Test
    public void deletingAContactReloadsTheList() throws Exception {
        HomeContactsActivity activity = startAndLoad();
        bindRow(activity.findViewById(R.id.recycler), 0).findViewById(R.id.btnDelete).performClick();
        // The delete button only opens a confirmation dialog; nothing is sent until its positive
        // button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        // Three requests are expected: the first load's GET at index 0, the DELETE at 1, then the
        // reload's GET at 2.
        LocalApi.await(() -> api.requests.size() == 3);

        assertEquals(3, api.requests.size());
        // The space after the path makes it match whole, so /members/u3 would not accept
        // /members/u30; the request text is the assertion's message.
        assertTrue(api.requests.get(1), api.requests.get(1).startsWith("DELETE /v1/setting/users/u1/members/u3 "));
        // The reload must come after the delete, which puts it at index 2.
        assertTrue(api.requests.get(2), api.requests.get(2).startsWith("GET /v1/setting/users/u1/members/all "));
    }
}
