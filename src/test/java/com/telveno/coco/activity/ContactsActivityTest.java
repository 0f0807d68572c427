/*
 * Loads ContactsActivity against a LocalApi that answers the contacts path with two relationships.
 * The test waits for the list, then binds and taps its only row to check the call it starts. The
 * LocalApi is created for each test and stopped after it.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telveno.coco.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The video call contacts list only the accepted contacts, and tapping one calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsActivityTest {

    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        // Only Bo (u3) is accepted; Ann (u4) has Accepted false, so a list of one shows she was
        // dropped.
        api.reply("/v1/setting/users/u1/members/contacts", "{\"Relationships\":["
                + "{\"UserId\":\"u1\",\"UseeId\":\"u3\",\"FirstName\":\"Bo\",\"Accepted\":true},"
                + "{\"UserId\":\"u1\",\"UseeId\":\"u4\",\"FirstName\":\"Ann\",\"Accepted\":false}]}");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void tappingAnAcceptedContactCallsIt() throws Exception {
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class);
        // The theme is set on the not yet created activity, so it is in place when setup runs
        // onCreate and inflates the layout.
        controller.get().setTheme(R.style.AppTheme);
        ContactsActivity activity = controller.setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The list fills only after the reply arrives; waiting for any row and then asserting
        // exactly one catches both an empty list and an unfiltered one.
        LocalApi.await(() -> recycler.getAdapter().getItemCount() > 0);
        assertEquals(1, recycler.getAdapter().getItemCount());

        RecyclerView.Adapter adapter = recycler.getAdapter();
        // The row is created and bound through the adapter by hand, which gives a clickable item
        // view for position 0 without a layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendVideoCallActivity.class.getName(), call.getComponent().getClassName());
        // The callee is the contact's UseeId, not the signed-in UserId.
        assertEquals("u3", call.getStringExtra("calleeId"));
    }
}
