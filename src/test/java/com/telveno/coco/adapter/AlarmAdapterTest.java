/*
 * Subscribes this test to the default EventBus under the two tags the alarm screen listens on. It
 * builds an AlarmAdapter with one inactive alarm and renders its row. It toggles the row's switch,
 * switches the adapter to edit mode and reuses the row, then clicks delete. events records each
 * delivered post in order, and the test checks the check-changed post followed by the delete post.
 */
package com.telveno.coco.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.AlarmModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DeviceAlarmActivity's rows: switching an alarm and deleting one reach the screen through the
 * EventBus tags it subscribes to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmAdapterTest {

    /**
     * Filled by the two subscribers in the order the posts arrive.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * ThreadMode.POST delivers on the posting thread, so each event is already recorded by the
     * time performClick returns.
     */
    @Subscriber(tag = "EVENT_ALARM_ITEM_CHECK_CHANGED", mode = ThreadMode.POST)
    public void checkChanged(AlarmModel model) {
        events.add("check " + model.getId() + " " + model.getActive());
    }

    @Subscriber(tag = "EVENT_ALARM_ITEM_DELETE", mode = ThreadMode.POST)
    public void deleted(AlarmModel model) {
        events.add("delete " + model.getId());
    }

    @After
    public void tearDown() {
        // Unregisters in @After, so this instance does not stay subscribed to the shared default
        // bus even when an assertion fails.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void rowsReportSwitchingAndDeletingTheirAlarm() {
        EventBus.getDefault().register(this);
        AlarmModel alarm = new AlarmModel();
        alarm.setId("a1");
        alarm.setTime("07:30");
        alarm.setRepeat(true);
        alarm.setDayOfWeek(new String[]{"Monday", "Friday"});
        alarm.setActive(false);
        AlarmAdapter adapter = new AlarmAdapter(RuntimeEnvironment.getApplication(), R.layout.listitem_alarm,
                Collections.singletonList(alarm));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        // Each day is cut to three letters, and the days are joined by a space: {"Monday",
        // "Friday"} gives "Mon Fri".
        assertEquals("Mon Fri", ((TextView) row.findViewById(R.id.tv_alarm_item_days)).getText().toString());
        Switch active = row.findViewById(R.id.sw_alarm_item_active);
        active.performClick();
        // The switch writes its new state into the model before posting, so the event carries
        // true.
        assertTrue(alarm.getActive());

        adapter.setEditable(true);
        // Passing the old row as convertView reuses it. In edit mode the switch is hidden and the
        // delete icon is clicked.
        row = adapter.getView(0, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.sw_alarm_item_active).getVisibility());
        row.findViewById(R.id.iv_alarm_item_del).performClick();

        assertEquals("[check a1 true, delete a1]", events.toString());
        // The row only posts the deletion, so the alarm is still the adapter's item at position 0.
        assertSame(alarm, adapter.getItem(0));
    }
}
