/*
 * Runs SafeZoneActivity against a LocalApi on localhost in three ways: adding a zone, editing an
 * existing one and deleting one. start sets the theme and builds the screen from the given intent.
 * save submits through the top-bar button, waits for the screen to finish and asserts exactly one
 * request with the expected method and path. It returns that request's JSON body for the caller to
 * check. startEdit opens the screen on a zone with id 7, which is the id the PUT and DELETE paths
 * must end with.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.common.R;
import com.telveno.coco.model.LocationTrackModel;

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
 * The safe zone screen posts a new zone, or puts or deletes the one given under its id, and hands the zone
 * back under "locationMode". Without a unit (Imperial) the radius is typed in yards and sent in
 * metres.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeZoneActivityTest {

    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private SafeZoneActivity start(android.content.Intent intent) {
        ActivityController<SafeZoneActivity> controller = Robolectric.buildActivity(SafeZoneActivity.class, intent);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /**
     * The space appended to expectedRequest makes the URI end right there, so ".../safezone"
     * cannot match ".../safezone/7" and no query is allowed.
     */
    private JSONObject save(SafeZoneActivity activity, String expectedRequest) throws Exception {
        activity.findViewById(R.id.btnTopbarGo).performClick();
        LocalApi.await(activity::isFinishing);
        assertEquals(1, api.requests.size());
        String request = api.requests.get(0);
        assertTrue(request, request.startsWith(expectedRequest + " "));
        // The result is checked here once for every save, so each test below only checks the body
        // and the returned zone.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return JSON.parseObject(request.substring(request.indexOf('{')));
    }

    @Test
    public void addsANewZone() throws Exception {
        // A null zone makes this an add, which is sent as a POST to the collection path.
        SafeZoneActivity activity = start(SafeZoneActivity.createIntent(RuntimeEnvironment.getApplication(), null));
        ((EditText) activity.findViewById(R.id.et_safe_zone_name)).setText("Home");
        ((EditText) activity.findViewById(R.id.et_safe_zone_radius)).setText("110");
        ((EditText) activity.findViewById(R.id.et_safe_zone_line1)).setText("1 Main St");

        JSONObject body = save(activity, "POST /v1/setting/users/u1/geofencing/safezone");
        assertEquals("Home", body.getString("Name"));
        // The 110 typed are yards: 110 × 0.9144 = 100.584 metres, and the body carries "100" with
        // no fraction.
        assertEquals("100", body.getString("Radius"));
        assertEquals("1 Main St", body.getJSONObject("Address").getString("Line1"));
        // The saved zone comes back as a parcelable under "locationMode", carrying the name typed
        // on the screen.
        LocationTrackModel.SafeZonesBean zone = shadowOf(activity).getResultIntent().getParcelableExtra("locationMode");
        assertEquals("Home", zone.getName());
    }

    private SafeZoneActivity startEdit() {
        LocationTrackModel.SafeZonesBean zone = new LocationTrackModel.SafeZonesBean();
        zone.setId(7);
        zone.setName("Work");
        zone.setRadius("100");
        // The id 7 is set on the zone passed to createIntent, and both the PUT and the DELETE
        // paths must end with it.
        return start(SafeZoneActivity.createIntent(RuntimeEnvironment.getApplication(), zone, 1, null));
    }

    @Test
    public void editsTheZoneUnderItsId() throws Exception {
        SafeZoneActivity activity = startEdit();
        EditText name = activity.findViewById(R.id.et_safe_zone_name);
        // The screen starts filled with the zone it was given, so the test edits the existing
        // name.
        assertEquals("Work", name.getText().toString());
        name.setText("Office");

        JSONObject body = save(activity, "PUT /v1/setting/users/u1/geofencing/safezone/7");
        assertEquals("Office", body.getString("Name"));
    }

    @Test
    public void deletesTheZoneOnceConfirmed() throws Exception {
        SafeZoneActivity activity = startEdit();
        // Deleting asks for confirmation first: the request goes out only after the dialog's
        // btnAlertDialogPositive is clicked.
        activity.findViewById(R.id.btn_safe_zone_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        LocalApi.await(activity::isFinishing);

        assertEquals(1, api.requests.size());
        // A DELETE carries no body, so its record ends with the URI followed by a space.
        assertTrue(api.requests.get(0), api.requests.get(0).startsWith("DELETE /v1/setting/users/u1/geofencing/safezone/7 "));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
