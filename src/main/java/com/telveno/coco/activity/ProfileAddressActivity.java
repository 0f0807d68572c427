/*
 * Edits a street, city, state and postal code, filled from the launch extras. On the forward
 * action it uses the "type" extra to decide what to do. With type 0, saveAndExit stores the
 * address on the current user, saves it locally and sends it to the profile endpoint with a PUT.
 * onHttpResponse then either returns the formatted address or handles a session or server error.
 * With any other type, the fields are returned directly as a safe-zone address bean, and no
 * request is made.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.Address;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.model.UserAddressModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

public class ProfileAddressActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
    private EditText etStreet;
    private EditText etCity;
    private EditText etState;
    private EditText etPostalCode;

    private String userId;
    private UserModel userModel;

    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    public static final String INTENT_LINE1 = "INTENT_LINE1";
    public static final String INTENT_CITY = "INTENT_CITY";
    public static final String INTENT_STATE = "INTENT_STATE";
    public static final String INTENT_POSTCODE = "INTENT_POSTCODE";

    /**
     * The value comes from the "type" extra, and overloads that do not set it leave it at 0, which
     * selects the server save path.
     */
    private int type = 0;

    /**
     * Set by saveAndExit so that onHttpResponse can attach the same address to userModel when the
     * save succeeds.
     */
    private Address mAddress;

    private static final String TAG = "ProfileAddressActivity";


    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileAddressActivity.class);
    }

    public static Intent createIntent(Context context, String Line1, String City, String State, String Postcode, int type) {
        return new Intent(context, ProfileAddressActivity.class)
                .putExtra("type", type)
                .putExtra(INTENT_LINE1, Line1)
                .putExtra(INTENT_CITY, City)
                .putExtra(INTENT_STATE, State)
                .putExtra(INTENT_POSTCODE, Postcode);
    }

    public static Intent createIntent(Context context, String Line1, String City, String State, String postcode) {
        return new Intent(context, ProfileAddressActivity.class)
                .putExtra(INTENT_LINE1, Line1)
                .putExtra(INTENT_CITY, City)
                .putExtra(INTENT_STATE, State)
                .putExtra(INTENT_POSTCODE, postcode);
    }
    public static Intent createIntent(Context context, String careerId) {
        return new Intent(context, ProfileAddressActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careerId);
    }
    public static Intent createIntent(Context context, String Line1, String City, String State, String Postcode, String careerId,int type) {
        return new Intent(context, ProfileAddressActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careerId)
                .putExtra("type", type)
                .putExtra(INTENT_LINE1, Line1)
                .putExtra(INTENT_CITY, City)
                .putExtra(INTENT_STATE, State)
                .putExtra(INTENT_POSTCODE, Postcode);
    }

    public static Intent createIntent(Context context, String Line1, String City, String State, String postcode, String careerId) {
        return new Intent(context, ProfileAddressActivity.class)
                .putExtra(INTENT_LINE1, Line1)
                .putExtra(INTENT_CITY, City)
                .putExtra(INTENT_STATE, State)
                .putExtra(INTENT_POSTCODE, postcode)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careerId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on entry, and the window pans rather than resizes when it does
        // open.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_profile_address);
        // This snapshot of the current user is what onHttpResponse updates and saves after a
        // successful save.
        userModel = ApplicationController.getInstance().getCurrentUser();
        LogUtil.getInstance().d("userModel = " + userModel);
        careeId=getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        type = getIntent().getIntExtra("type", 0);
        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {
        etStreet = findView(R.id.et_street);
        etCity = findView(R.id.et_city);
        etState = findView(R.id.et_state);
        etPostalCode = findView(R.id.et_postal_code);
    }

    @Override
    public void initData() {
        userId = ApplicationController.getInstance().getCurrentUserId();
        LogUtil.getInstance().d("userId = " + userId);
        // Only extras that are present overwrite the field, so a missing city, for example, leaves
        // the layout's default text.
        if (getIntent().getStringExtra(INTENT_LINE1) != null) {
            etStreet.setText(getIntent().getStringExtra(INTENT_LINE1));
        }
        if (getIntent().getStringExtra(INTENT_CITY) != null) {
            etCity.setText(getIntent().getStringExtra(INTENT_CITY));
        }
        if (getIntent().getStringExtra(INTENT_STATE) != null) {
            etState.setText(getIntent().getStringExtra(INTENT_STATE));
        }
        if (getIntent().getStringExtra(INTENT_POSTCODE) != null) {
            etPostalCode.setText(getIntent().getStringExtra(INTENT_POSTCODE));
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onClick(View v) {
        if(ToolUtil.avoidRepeatClick(v)){
            return;
        }
        // No view ids are handled yet, so every tap that passes the repeat guard reaches the
        // default case.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // The loading indicator is hidden for every response, whatever the request code.
        hideLoading();
        LogUtil.getInstance().d("resultJson = " + resultJson);
        // Success means request 22 with an empty body or the literal "{success:true}"; a null body
        // is reported as a failed request.
        if (resultJson == null) {
            showShortToast(R.string.request_failed);
            return;
        }
        // Example: a profile response with body "" or exactly "{success:true}" counts as success,
        // while any other body goes on to the error parsing below.
        boolean isSuccess = (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) & (resultJson.equals("") | resultJson.equals("{success:true}"));
        if (isSuccess) {
            // userModel is the snapshot taken in onCreate, and the saved address is attached to it
            // before the user is stored again.
            userModel.setAddress(mAddress);
            LogUtil.getInstance().d("userModel = " + userModel);
            ApplicationController.getInstance().saveCurrentUser(userModel);
            String address = userModel.getAddress().getSmartAddress();
            intent = new Intent();
            intent.putExtra(RESULT_VALUE, address);
            setResult(RESULT_OK, intent);
            finish();
        }
        // An empty body has no JSON to check, so processing ends here.
        if (resultJson.equals("")) {
            return;
        }
        try {
            JSONObject jResult = JSON.parseObject(resultJson);
            Integer errorCode = jResult.getInteger("errorCode");
            String description = jResult.getString("description");
            // 100000: the session is no longer valid, the user has to log in again
            if (errorCode != null && errorCode == 100000) {
                // The stored current user is cleared before the dialog asks the user to log in
                // again.
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false,
                        100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (requestCode == 100000) {
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                            finish();
                        }
                    }
                }).show();

            } else if (errorCode != null & description != null) {
                // Any other error code that comes with a description is shown through the shared
                // HTTP error display.
                HttpRequest.showHttpErrorInfo(errorCode, context);
            }
        } catch (Exception ex) {
            // A body that cannot be parsed as a JSON object ends up here and is reported as a
            // failed request.
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            ex.printStackTrace();
            showShortToast(R.string.request_failed);
        }
    }


    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        super.onBackPressed();
    }

    @Override
    public void onDragBottom(boolean isSurpportDragBottom) {

    }

    @Override
    public void onForwardClick(View v) {
        if (type == 0) {
            saveAndExit();
        } else {
            String line1=StringUtil.getTrimedString(etStreet);
            String city=StringUtil.getTrimedString(etCity);
            String state=StringUtil.getTrimedString(etState);
            String postCode=StringUtil.getTrimedString(etPostalCode);
            // Non-zero types return trimmed field values without any validation or server call.
            // Empty fields are passed on as they are.
            LocationTrackModel.SafeZonesBean.AddressBean addressBean=new LocationTrackModel.SafeZonesBean.AddressBean();
            addressBean.setCity(city);
            addressBean.setLine1(line1);
            addressBean.setPostCode(postCode);
            addressBean.setState(state);
            intent = new Intent();
            intent.putExtra(RESULT_VALUE, addressBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The address is stored on the current user and saved locally before the request is sent, so
     * the local copy holds it even if the server rejects it.
     */
    private void saveAndExit() {
        String streetName = StringUtil.getTrimedString(etStreet);
        String city = StringUtil.getTrimedString(etCity);
        String state = StringUtil.getTrimedString(etState);
        String postCode = StringUtil.getTrimedString(etPostalCode);
        // This local copy is read fresh from the controller and hides the userModel field of the
        // same name.
        UserModel userModel = ApplicationController.getInstance().getCurrentUser();
        Address address = new Address();
        address.setLine1(streetName);
        address.setCity(city);
        address.setState(state);
        address.setPostCode(postCode);
        userModel.setAddress(address);
        ApplicationController.getInstance().saveCurrentUser(userModel);
        // The address is kept so that the success branch of onHttpResponse can apply it to the
        // userModel field.
        mAddress = address;
        UserAddressModel model = new UserAddressModel();
        model.setAddress(address);
        String url = String.format(HttpRequest.URL_USER_PROFILE, userId);
        LogUtil.getInstance().d("url = " + url);
        // The GiveeId parameter is added only when a caree id came with the launch intent.
        if(careeId!=null){
            url=url+"?GiveeId="+careeId;
        }
        HttpRequest.put(model, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        showLoading();
    }

}
