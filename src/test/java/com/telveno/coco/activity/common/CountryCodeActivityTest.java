/*
 * Runs the country picker the way LoginActivity uses it. A click on the login screen's country
 * code starts CountryCodeActivity for a result. The picker is built from that same intent and
 * checked for sorting and for search by name and by dialing code. A row is picked, and the result
 * is then delivered back to the login screen, whose label has to show the chosen country. setUp
 * installs a controller that answers only getContext and saves the agreement so login opens
 * directly. tearDown undoes both.
 */
package com.telveno.coco.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.CountrySortModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/**
 * The picker returns the chosen country to the phone screens in the extras they read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryCodeActivityTest {

    @Before
    public void setUp() {
        // Only getContext gets an answer, the application; every other method returns null.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> method.getName().equals("getContext")
                        ? RuntimeEnvironment.getApplication() : null));
        // Agreed, so LoginActivity opens no terms screen first.
        DataManager.getInstance().saveAgree("agree");
    }

    @After
    public void tearDown() {
        // Undoes the agreement saved in setUp, so it does not carry into later tests.
        DataManager.getInstance().saveAgree("");
        ApplicationController.setInstance(null);
    }

    @Test
    public void loginShowsTheCountryPickedFromTheSearchedList() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvLoginCoutryCode).performClick();
        // next.intent is used twice: to build the picker with the extras login put, and to route
        // the picker's result back to login.
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CountryCodeActivity.class.getName(), next.intent.getComponent().getClassName());

        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, next.intent).setup().get();
        ListView list = picker.findViewById(R.id.lv_country_code);
        // The full row count, before any search, so the test can check that clearing the search
        // restores every row.
        int all = list.getAdapter().getCount();
        // Sorted by name: the first rows start with A.
        assertTrue(((CountrySortModel) list.getAdapter().getItem(0)).countryName.startsWith("A"));

        ((EditText) picker.findViewById(R.id.et_country_code_search)).setText("united k");
        // The lower-case "united k" matches exactly one row, so the name search ignores case and
        // matches more than just a first word.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.et_country_code_search)).setText("+44");
        // Typing "+44" matches one row through its dialing code.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.et_country_code_search)).setText("");
        assertEquals(all, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.et_country_code_search)).setText("44");
        // The search "44" leaves United Kingdom at position 0. performItemClick accepts a null
        // view and id 0, and the picker goes by position.
        list.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals("United Kingdom", data.getExtras().getString("countryName"));

        shadowOf(login).receiveResult(next.intent, Activity.RESULT_OK, data);
        // Login shows the ISO code followed by the dialing code: United Kingdom becomes "GB+44".
        assertEquals("GB+44", ((TextView) login.findViewById(R.id.tvLoginCoutryCode)).getText().toString());
    }
}
