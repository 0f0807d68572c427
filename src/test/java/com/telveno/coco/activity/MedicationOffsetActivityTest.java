/*
 * Drives MedicationOffsetActivity through Robolectric and reads its result from the activity's
 * shadow. start builds the screen from the intent of its own createIntent. The test clicks the
 * offset row to open an AlertDialog, types the minutes into its input, confirms with the positive
 * button, then presses back so the screen sets its result. With a direction given, the screen is
 * expected to return the typed minutes and that direction with RESULT_OK. With the empty minutes
 * and direction of a zero offset, it is expected to return nothing, even after minutes are typed.
 * setUp installs a controller proxy that answers null for every method, and tearDown removes it.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/**
 * The offset screen hands back the minutes and the direction literal that MedicationDetailActivity
 * parses, and nothing when no offset was chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedicationOffsetActivityTest {

    @Before
    public void setUp() {
        // getPageCareeId() answers null, so no careeId extra is read.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> null));
    }

    @After
    public void tearDown() {
        // Removes the proxy so no later test class in the same process finds a controller it did
        // not install.
        ApplicationController.setInstance(null);
    }

    private MedicationOffsetActivity start(String minutes, String direction) {
        Intent intent = MedicationOffsetActivity.createIntent(RuntimeEnvironment.getApplication(), minutes, direction);
        ActivityController<MedicationOffsetActivity> controller = Robolectric.buildActivity(MedicationOffsetActivity.class, intent);
        // The theme must be set before setup(), which runs onCreate, so the layout inflates under
        // R.style.AppTheme and not under the test application's default theme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void returnsTheTypedMinutesWithTheDirection() {
        MedicationOffsetActivity activity = start("30", "Before");

        activity.findViewById(R.id.ll_offset_time).performClick();
        // getLatestDialog returns the last dialog shown, so this cast holds only if the click just
        // opened an android.app.AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_input)).setText("45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the positive button posted to the main looper, so the typed value is
        // stored before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // The result is read only after back, so the screen must set its result on the way out.
        activity.onBackPressed();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The typed "45" replaces the "30" passed to createIntent, while the direction "Before"
        // comes back unchanged.
        assertEquals("45", shadow.getResultIntent().getStringExtra("INTENT_VALUE_OFFSET_TIME"));
        assertEquals("Before", shadow.getResultIntent().getStringExtra("INTENT_VALUE_OFFSET_DIRECTION"));
    }

    @Test
    public void minutesWithoutADirectionAreNotReturned() {
        // A zero offset comes in as two empty strings.
        MedicationOffsetActivity activity = start("", "");

        activity.findViewById(R.id.ll_offset_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_input)).setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();

        // RESULT_CANCELED is an activity's result code until setResult changes it, so this passes
        // only if no OK result is set when the direction is empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
