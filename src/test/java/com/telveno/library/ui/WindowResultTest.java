/*
 * Checks what the picker windows return. Each window is started with its own createIntent and
 * driven through its views, and its result code and extras are read from the ShadowActivity.
 * DatePickerWindow takes year, zero-based month and day arrays for the earliest date, the latest
 * date and the selected date. It shows the selected date moved into that range and returns it as a
 * list. The menu windows return the index of the tapped item.
 */
package com.telveno.library.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.coco.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The picker windows answer with the extras their callers read in onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WindowResultTest {

    @After
    public void tearDown() {
        // Only the menu test installs a controller, and it is static, so it is cleared after every
        // test.
        ApplicationController.setInstance(null);
    }

    private static <A extends Activity> A start(Class<A> clazz, Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    @Test
    public void datePickerReturnsTheDateWithAZeroBasedMonthWithinItsLimits() {
        // The arrays are earliest, latest and selected dates. The months are zero-based, so {2024,
        // 2, 5} is 5 March 2024 and {2024, 5, 30} is 30 June.
        Intent intent = DatePickerWindow.createIntent(RuntimeEnvironment.getApplication(),
                new int[]{1971, 0, 1}, new int[]{2024, 5, 30}, new int[]{2024, 2, 5});
        DatePickerWindow window = start(DatePickerWindow.class, intent);
        window.findViewById(R.id.tvDatePickerWindowConfirm).performClick();
        ShadowActivity shadow = shadowOf(window);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The returned month stays zero-based, so callers must add one to get a calendar month.
        assertEquals(Arrays.asList(2024, 2, 5), shadow.getResultIntent().getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST"));

        // A date after the last one allowed is shown as the last one.
        window = start(DatePickerWindow.class, DatePickerWindow.createIntent(RuntimeEnvironment.getApplication(),
                new int[]{1971, 0, 1}, new int[]{2024, 5, 30}, new int[]{2025, 0, 1}));
        DatePicker picker = window.findViewById(R.id.dpDatePickerWindow);
        // 1 January 2025 is past 30 June 2024, so the picker shows the latest allowed date.
        assertEquals(Arrays.asList(2024, 5, 30), Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));

        window.findViewById(R.id.tvDatePickerWindowCancel).performClick();
        // Cancel returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(window).getResultCode());
    }

    @Test
    public void menusReturnThePositionOfTheChosenItem() {
        BottomMenuWindow bottom = start(BottomMenuWindow.class,
                BottomMenuWindow.createIntent(RuntimeEnvironment.getApplication(), new String[]{"Gallery", "Camera"}));
        ListView list = bottom.findViewById(R.id.lvBottomMenuWindow);
        // The item at position 1 is clicked, with no view, so the result should name the second
        // item, "Camera".
        list.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(bottom).getResultIntent().getIntExtra("RESULT_ITEM_ID", -1));

        // IconMenuAdapter reads the icons through ApplicationController.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> method.getName().equals("getResources")
                        ? RuntimeEnvironment.getApplication().getResources() : null));
        // The icons are platform drawables, looked up through the resources the proxy returns.
        TopIconMenuWindow top = start(TopIconMenuWindow.class, TopIconMenuWindow.createIntent(RuntimeEnvironment.getApplication(),
                new String[]{"Add", "Delete"}, new int[]{android.R.drawable.ic_input_add, android.R.drawable.ic_delete}));
        list = top.findViewById(R.id.lvTopIconMenuWindow);
        list.performItemClick(null, 0, 0);
        // This window returns the index under RESULT_POSITION, not RESULT_ITEM_ID.
        assertEquals(0, shadowOf(top).getResultIntent().getIntExtra("RESULT_POSITION", -1));
    }
}
