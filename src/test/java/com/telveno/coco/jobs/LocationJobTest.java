package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import com.alibaba.fastjson.JSONArray;
import com.telveno.coco.service.LocationService;
import android.support.v7.widget.RecyclerView;
import com.telveno.coco.activity.BaseMainTabActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.library.base.BaseSettingActivity;
import java.util.ArrayList;
import android.content.Context;
import android.location.LocationManager;
import com.telveno.coco.common.controller.Controller;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Location jobs: the background location service the application starts, posting the user's fix back as "gps". */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class LocationJobTest {

    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void applicationStartsLocationServiceWhichPostsTheLatestFixAsGps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        boolean started = false;
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
            started |= LocationService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("the application starts the background location service", started);

        String[] user = newAccount("Lea");
        call(user[2], "POST", "users/" + user[1] + "/location", "{\"latitude\":47.5,\"longitude\":8.25,\"type\":\"network\"}");
        signIn(user[0]);
        Robolectric.buildService(LocationService.class).create();
        final JSONArray[] fixes = new JSONArray[1];
        waitFor(() -> (fixes[0] = JSON.parseArray(call(user[2], "GET", "users/" + user[1] + "/location", null))).size() == 2);
        assertEquals(2, fixes[0].size());
        JSONObject posted = fixes[0].getJSONObject(0);
        assertEquals("gps", posted.getString("type"));
        assertEquals(47.5, posted.getDoubleValue("latitude"), 1e-9);
        assertEquals(8.25, posted.getDoubleValue("longitude"), 1e-9);
    }

    /** Opens the settings tab of a new main screen and taps its Location item; returns the page it starts. */
    private static Intent tapLocationItem(Intent mainIntent) throws Exception {
        mainIntent.putExtra(BaseMainTabActivity.TAB_POSITION, BaseMainTabActivity.TAB_SETTING);
        Activity main = open(mainIntent);
        String title = main.getString(R.string.title_location);
        final View[] item = new View[1];
        waitFor(() -> {
            RecyclerView items = main.findViewById(R.id.rv_setting_item);
            if (items == null) return false;
            items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            items.layout(0, 0, 1080, 4000);
            for (int i = 0; i < items.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                items.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) item[0] = items.getChildAt(i);
            }
            return item[0] != null;
        });
        assertNotNull("a Location item", item[0]);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the tab opened by itself
        }
        clickable(item[0]).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = clickable(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void locationSettingsStayLockedUntilPremium() throws Exception {
        String[] user = newAccount("Max");
        Intent locked = tapLocationItem(signIn(user[0]));
        assertEquals(SubscriptionActivity.class.getName(), locked.getComponent().getClassName());

        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        CocoTestRunner.backend().setPremium("+1-" + user[0], true);
        Intent page = tapLocationItem(signIn(user[0]));
        assertEquals(BaseSettingActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deviceFixIsTakenAndUploadedForTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.75);
        fix.setLongitude(7.5);
        fix.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        String[] user = newAccount("Ned");
        signIn(user[0]);

        Controller.getLocationService().update();
        final JSONArray[] fixes = new JSONArray[1];
        waitFor(() -> (fixes[0] = JSON.parseArray(call(user[2], "GET", "users/" + user[1] + "/location", null))).size() == 1);
        assertEquals(1, fixes[0].size());
        assertEquals("gps", fixes[0].getJSONObject(0).getString("type"));
        assertEquals(46.75, fixes[0].getJSONObject(0).getDoubleValue("latitude"), 1e-9);
        assertEquals(46.75, Controller.getLocationService().get().getLatitude(), 1e-9);
    }
}
