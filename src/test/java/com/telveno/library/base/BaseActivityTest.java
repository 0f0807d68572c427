package com.telveno.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.telveno.coco.activity.DeviceAlarmDateActivity;
import com.telveno.coco.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A screen built on BaseActivity: its hooks run from onCreate, findView finds its views, and the
 * forward action returns its result through the base's intent field and finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    @Test
    public void alarmDateScreenShowsAndReturnsItsDate() {
        DeviceAlarmDateActivity activity = Robolectric.buildActivity(DeviceAlarmDateActivity.class,
                DeviceAlarmDateActivity.createIntent(RuntimeEnvironment.getApplication(), "03/05/2024")).setup().get();
        assertEquals("03/05/2024", ((TextView) activity.findViewById(R.id.tv_alarm_date)).getText().toString());

        activity.onForwardClick(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("03/05/2024", shadowOf(activity).getResultIntent().getStringExtra("RESULT_VALUE"));
    }
}
