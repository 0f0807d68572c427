/*
 * Tests a BaseActivity screen through DeviceAlarmDateActivity, built with a date. Before each test
 * ApplicationController gets a Proxy that logs every call it receives and returns the
 * application's Resources for getResources and null for everything else. Later tests read the log.
 * The tests cover the shown date, the result from the forward action, and RequireLogin. For most
 * codes RequireLogin shows a toast. For code 100000 it saves a null user and opens a dialog that
 * closes only through its positive button, and that button starts LoginActivity and finishes the
 * screen.
 */
package com.telveno.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.telveno.coco.activity.DeviceAlarmDateActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.coco.common.R;
import com.telveno.library.ui.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen built on BaseActivity: its hooks run from onCreate, findView finds its views, the
 * forward action returns its result through the base's intent field and finish, and a failed
 * request with an expired session leads to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /**
     * Each entry is the method name followed by Arrays.toString of its arguments, so
     * saveCurrentUser(null) is logged as "saveCurrentUser[null]".
     */
    private final List<String> controllerCalls = new ArrayList<>();
    private DeviceAlarmDateActivity activity;

    @Before
    public void setUp() {
        // Installed before the activity is built, so every controller call made during onCreate
        // goes to this proxy.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> {
                    controllerCalls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
                    // A Proxy that returns null for a method with a primitive return type throws
                    // NullPointerException, so this proxy works only for methods returning objects
                    // or void.
                    return method.getName().equals("getResources") ? RuntimeEnvironment.getApplication().getResources() : null;
                }));
        activity = Robolectric.buildActivity(DeviceAlarmDateActivity.class,
                DeviceAlarmDateActivity.createIntent(RuntimeEnvironment.getApplication(), "03/05/2024")).setup().get();
    }

    @After
    public void tearDown() {
        // The controller is static, so it is cleared to keep this proxy out of later tests.
        ApplicationController.setInstance(null);
    }

    @Test
    public void alarmDateScreenShowsAndReturnsItsDate() {
        assertEquals("03/05/2024", ((TextView) activity.findViewById(R.id.tv_alarm_date)).getText().toString());

        // The handler is called with a null view.
        activity.onForwardClick(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("03/05/2024", shadowOf(activity).getResultIntent().getStringExtra("RESULT_VALUE"));
    }

    @Test
    public void expiredSessionLeadsToLoginOtherCodesToAToast() {
        // Any code other than 100000 shows the string resource named after the code and leaves the
        // screen open.
        activity.RequireLogin("100001", "bad request");
        assertEquals(activity.getString(R.string.response_message_100001), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.RequireLogin("100000", "expired");
        // An expired session clears the stored user by saving null through the controller.
        assertTrue(controllerCalls.contains("saveCurrentUser[null]"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back is ignored, so the user can leave only through the dialog's button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnAlertDialogPositive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
