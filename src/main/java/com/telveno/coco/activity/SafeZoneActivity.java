/*
 * Form screen for one safe zone. onCreate reads the caree id, the zone and its type from the
 * intent, then runs initView, initData and initEvent in that order, so the views exist before they
 * are filled. initData picks the radius unit from the current user and fills the fields only when
 * editing. The top bar's save button runs saveZone, which checks the name and radius, writes the
 * inputs into the shared zone object and POSTs or PUTs them. The delete button asks first, then
 * sends a DELETE. Every request ends in closeWhenDone, whose success path runs done().
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.event.EventTag;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.model.TrackEventbus;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.ui.AlertDialog;

import java.util.HashMap;
import java.util.Map;


import org.simple.eventbus.EventBus;

/**
 * Adds a safe zone, or edits or deletes the one passed in: its name, radius and address. On
 * success EVENT_SAFEZONE is posted and the zone is returned under "locationMode", so the zone
 * lists reload.
 */
public class SafeZoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SafeZoneActivity";

    /**
     * The zone given to edit, and the zone returned to the caller.
     */
    public static final String INTENT_ZONE = "locationMode";
    public static final String INTENT_TYPE = "type";
    /**
     * The type SafetyZoneFragment passes with a tapped zone.
     */
    public static final int TYPE_EDIT = 1;

    private EditText etName, etRadius, etLine1, etLine2, etCity, etState, etPostCode, etCountry;
    private TextView tvRadiusUnit;
    private Button btnDelete;

    /**
     * Never null after onCreate, because a fresh bean is created when none is passed, so saveZone
     * and done can always write to it.
     */
    private LocationTrackModel.SafeZonesBean zone;
    /**
     * True only when a zone came in with TYPE_EDIT; it decides PUT over POST, the title, the
     * delete button and whether the fields are prefilled.
     */
    private boolean edit;
    /**
     * The radius is stored in metres; with the Imperial unit it is typed and shown in yards, as
     * SafeZoneAdapter shows it.
     */
    private boolean imperial;

    /**
     * A new zone for the current user, or for careeId when it is given.
     */
    public static Intent createIntent(Context context, String careeId) {
        // The caree id is stored under the key returned by getPageCareeId, and onCreate reads it
        // back with that same key.
        return new Intent(context, SafeZoneActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    public static Intent createIntent(Context context, LocationTrackModel.SafeZonesBean zone, int type, String careeId) {
        return createIntent(context, careeId).putExtra(INTENT_ZONE, zone).putExtra(INTENT_TYPE, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_zone);

        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        zone = getIntent().getParcelableExtra(INTENT_ZONE);
        // A zone passed with any other type is kept but handled as an add: no prefilled fields, no
        // delete button, and saving POSTs it.
        edit = zone != null && getIntent().getIntExtra(INTENT_TYPE, 0) == TYPE_EDIT;
        if (zone == null) {
            zone = new LocationTrackModel.SafeZonesBean();
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etName = findView(R.id.et_safe_zone_name);
        etRadius = findView(R.id.et_safe_zone_radius);
        tvRadiusUnit = findView(R.id.tv_safe_zone_radius_unit);
        etLine1 = findView(R.id.et_safe_zone_line1);
        etLine2 = findView(R.id.et_safe_zone_line2);
        etCity = findView(R.id.et_safe_zone_city);
        etState = findView(R.id.et_safe_zone_state);
        etPostCode = findView(R.id.et_safe_zone_postcode);
        etCountry = findView(R.id.et_safe_zone_country);
        btnDelete = findView(R.id.btn_safe_zone_delete);
    }

    @Override
    public void initData() {
        // A null or empty unit counts as Imperial, as in SafeZoneAdapter.
        String unit = ApplicationController.getInstance().getCurrentUser() == null ? null
                : ApplicationController.getInstance().getCurrentUser().getUnit();
        // Any other non-empty unit means metres, which are typed and shown without conversion.
        imperial = TextUtils.isEmpty(unit) || unit.equals("Imperial");
        tvRadiusUnit.setText(imperial ? R.string.safe_zone_unit_yards : R.string.safe_zone_unit_meters);

        tvBaseTitle.setText(edit ? R.string.safe_zone_title_edit : R.string.safe_zone_title_add);
        btnDelete.setVisibility(edit ? View.VISIBLE : View.GONE);
        if (!edit) {
            return;
        }

        etName.setText(zone.getName());
        if (!TextUtils.isEmpty(zone.getRadius())) {
            try {
                // The parse only tests that the stored radius is numeric; text that is not numeric
                // is shown as stored, with no yard conversion.
                double metres = Double.parseDouble(zone.getRadius());
                etRadius.setText(imperial ? String.valueOf(ToolUtil.formatMetertoYard(metres)) : zone.getRadius());
            } catch (NumberFormatException e) {
                etRadius.setText(zone.getRadius());
            }
        }
        LocationTrackModel.SafeZonesBean.AddressBean address = zone.getAddress();
        if (address != null) {
            etLine1.setText(address.getLine1());
            etLine2.setText(address.getLine2());
            etCity.setText(address.getCity());
            etState.setText(address.getState());
            etPostCode.setText(address.getPostCode());
            etCountry.setText(address.getCountry());
        }
    }

    @Override
    public void initEvent() {
        btnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click that ToolUtil.avoidRepeatClick flags as a repeat is dropped.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        if (v.getId() == R.id.btn_safe_zone_delete) {
            new AlertDialog(context, null, getString(R.string.safe_zone_delete_confirm), true, 1,
                    new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            // Only the positive button deletes; the other button does nothing
                            // here, and the zone is left untouched.
                            if (isPositive) {
                                deleteZone();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }

    /**
     * The top bar's save button.
     */
    @Override
    public void onForwardClick(View v) {
        saveZone();
    }

    /**
     * The zone path of the current user's geofencing, scoped by GiveeId when acting for a caree;
     * with an id it names that zone.
     */
    private String zoneUrl(Integer id) {
        // For example, id 5 with careeId "c1" gives URL_BASE + "/setting/users/<current user
        // id>/geofencing/safezone/5?GiveeId=c1"; a null id drops the "/5", and a null careeId
        // drops the query.
        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId()
                + "/geofencing/safezone" + (id == null ? "" : "/" + id);
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }
        return url;
    }

    private void saveZone() {
        String name = etName.getText().toString().trim();
        String radiusText = etRadius.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showShortToast(R.string.safe_zone_name_empty);
            return;
        }
        double radius;
        try {
            // Empty or non-numeric text becomes 0, so it gets the same tip as zero or a negative
            // radius; "", "abc" and "-5" all stop here.
            radius = Double.parseDouble(radiusText);
        } catch (NumberFormatException e) {
            radius = 0;
        }
        if (radius <= 0) {
            showShortToast(R.string.safe_zone_radius_empty);
            return;
        }
        // Yards are stored as whole metres, e.g. 110 yards as 100.
        String metres = imperial ? String.valueOf(ToolUtil.formatYardtoMeter(radius)) : radiusText;

        LocationTrackModel.SafeZonesBean.AddressBean address = new LocationTrackModel.SafeZonesBean.AddressBean();
        address.setLine1(etLine1.getText().toString().trim());
        address.setLine2(etLine2.getText().toString().trim());
        address.setCity(etCity.getText().toString().trim());
        address.setState(etState.getText().toString().trim());
        address.setPostCode(etPostCode.getText().toString().trim());
        address.setCountry(etCountry.getText().toString().trim());

        // The shared zone is updated before the request is sent, so done() hands back exactly what
        // was submitted.
        zone.setName(name);
        zone.setRadius(metres);
        zone.setAddress(address);

        Map<String, Object> addressParams = new HashMap<>();
        addressParams.put("Line1", address.getLine1());
        addressParams.put("Line2", address.getLine2());
        addressParams.put("City", address.getCity());
        addressParams.put("State", address.getState());
        addressParams.put("PostCode", address.getPostCode());
        addressParams.put("Country", address.getCountry());
        Map<String, Object> params = new HashMap<>();
        params.put("Name", name);
        // Radius goes out as a string of metres, the same value stored on the zone.
        params.put("Radius", metres);
        params.put("Address", addressParams);

        // Either branch of closeWhenDone hides the loading view again.
        showLoading();
        // An edit PUTs to the zone's own id path; an add POSTs to the collection path with no id.
        if (edit) {
            RequestUtils.put(this, zoneUrl(zone.getId()), params, RequestUtils.BASE_MAIN, closeWhenDone());
        } else {
            RequestUtils.post(this, zoneUrl(null), params, RequestUtils.BASE_MAIN, closeWhenDone());
        }
    }

    private void deleteZone() {
        showLoading();
        // Delete sends an empty parameter map and, on success, also runs done(), so listeners get
        // the deleted zone under EVENT_SAFEZONE.
        RequestUtils.delete(this, zoneUrl(zone.getId()), new HashMap<String, Object>(), RequestUtils.BASE_MAIN, closeWhenDone());
    }

    /** The server's answer to a change: taken, the page closes; a gone session goes back to login. */
    private <T> MyObserver<T> closeWhenDone() {
        // onSuccess ignores the response body. On failure the page stays open with its inputs
        // kept, after RequireLogin is given the error code and message.
        return new MyObserver<T>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                done();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                hideLoading();
                RequireLogin(errorCode, errorMsg);
            }
        };
    }

    /**
     * Tells the open zone lists to reload and hands the zone back to the caller.
     */
    private void done() {
        EventBus.getDefault().post(new TrackEventbus(zone), EventTag.EVENT_SAFEZONE);
        // The result is set before finish() so the caller receives RESULT_OK together with the
        // zone.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_ZONE, zone));
        finish();
    }
}
