/*
 * Changes a profile phone number in two server steps before handing off to verification. The user
 * picks a country through CountryCodeActivity (the dial prefix defaults to +1) and types the local
 * number. The forward action joins them as prefix-dash-number and asks the server whether that
 * phone is known. An unknown phone triggers a PUT that generates a code, and a success reply to
 * that opens ProfilePhoneVerifyActivity. When verification returns RESULT_OK, the verified number
 * is passed back up to this screen's caller; every server reply is first checked for error fields
 * in onHttpResponse.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.EditTextUtil;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

public class ProfilePhoneChangeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
                                                                 OnBottomDragListener, OnHttpResponseListener {

    private static final String TAG = "PhoneChangeActivity";

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    /**
     * Local request codes that onActivityResult switches on to tell the country picker's result
     * from the verification screen's.
     */
    private static final int REQUEST_TO_COUNTRY_CODE = 10;
    private static final int REQUEST_TO_VERIFY = 11;

    private LinearLayout llCountryCode;
    private TextView tvCountryCode;
    private TextView tvCountryName;
    private EditText etPhone;

    private String countryName;
    private String countryShortName;
    /**
     * Filled from the picker's result. countryNumber starts as +1, so a number entered without
     * picking a country is sent as +1-number.
     */
    private String countryNumber = "+1";

    //--------- Methods ------------------------------------
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProfilePhoneChangeActivity.class);
        return intent;
    }

    public static Intent createIntent(Context context, String value) {
        Intent intent = new Intent(context, ProfilePhoneChangeActivity.class)
                .putExtra(INTENT_VALUE, value);
        return intent;
    }

    /**
     * careeId is stored under the key from getPageCareeId(), and onCreate reads it back with that
     * same key.
     */
    public static Intent createIntent(Context context, String value, String careeId) {
        Intent intent = new Intent(context, ProfilePhoneChangeActivity.class)
                .putExtra(INTENT_VALUE, value)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        return intent;
    }
    //------------------- Methods ------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_phone_change);

        // Null when no careeId was passed; verifyPhone then omits GiveeId and the verify screen is
        // opened without it.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        llCountryCode = findView(R.id.ll_country_code);
        tvCountryCode = findView(R.id.tv_country_code);
        tvCountryName = findView(R.id.tv_country_name);
        etPhone = findView(R.id.et_phone);
        // Makes the phone field editable and focused as soon as the screen opens.
        etPhone.setEnabled(true);
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
    }

    @Override
    public void initData() {
        String phone = getIntent().getStringExtra(INTENT_VALUE);
    }

    @Override
    public void initEvent() {
        // Both the country row and the code text open the picker through onClick.
        llCountryCode.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that avoidRepeatClick reports as repeats.
        if(ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_country_code || id == R.id.tv_country_code) {
            Intent intent = new Intent();
            intent.setClass(this, CountryCodeActivity.class);
            // The picker's choice comes back in onActivityResult under REQUEST_TO_COUNTRY_CODE.
            toActivity(intent, REQUEST_TO_COUNTRY_CODE, true);
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String response, Exception error) {
        JSONObject responseJObj;
        try {
            // Every reply is parsed as JSON first, whatever its request code. Once parsed, a reply
            // without errorCode passes the checks below and reaches the switch.
            responseJObj = JSON.parseObject(response);
            Integer errorCode = responseJObj.getInteger("errorCode");
            String description = responseJObj.getString("description");

            // errorCode 100000 means an invalid session: the stored user is cleared and the
            // dialog's button leads to LoginActivity.
            if(errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);

                AlertDialog alertDialog = new AlertDialog(context, null,
                        getString(R.string.tips_session_validation_error), false,
                        100000,
                        false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        switch (requestCode) {
                            case 100000:
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                finish();
                                break;
                        }
                    }
                });
                alertDialog.show();
                return;
            } else if(errorCode != null &description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);   //显示错误信息
                return;
            }
        } catch (Exception e) {
            hideLoading();
            e.printStackTrace();
            showShortToast(R.string.request_failed);

            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);

            return;
        }

        switch (requestCode) {
            case HttpRequest.REQUEST_CODE_VERIFY_PHONE:
                if(response == null) {
                    showShortToast(R.string.request_failed);
                    return;
                }
                // The lookup reply is read by field. Without Phone the request counts as failed.
                // With an Id the number already belongs to an account and the user is told so.
                // With Phone but no Id, a code is requested through sendCode.
                String phone = responseJObj.getString("Phone");
                String id = responseJObj.getString("Id");

                if(phone == null) {
                    showShortToast(R.string.request_failed);
                    return;
                }
                if(id != null) {                 //因为电话已经存在，于是报错
                    showShortToast(R.string.tips_phone_registered);
                } else {                         //没有注册的电话，下一步
                    sendCode();
                }

                break;

            case HttpRequest.REQUEST_CODE_GENERATE_CODE:
                if(response == null) {
                    showShortToast(R.string.request_failed);
                    return;
                }
                // Only the exact body {success:true} opens the verify screen; any other body that
                // got past the error checks does nothing.
                if(response.equals("{success:true}")) {
                    String phone2 = StringUtil.getTrimedString(etPhone);
                    // Joined with the "-" that verifyPhone and sendCode use, the form the code was sent to.
                    phone2 = countryNumber + "-" + phone2;
                    // careeId is forwarded only when present, which picks one of the two
                    // createIntent overloads.
                    if(careeId == null) {
                        intent = ProfilePhoneVerifyActivity.createIntent(context, phone2);
                    } else {
                        intent = ProfilePhoneVerifyActivity.createIntent(context, phone2, careeId);
                    }
                    toActivity(intent, REQUEST_TO_VERIFY, true);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the current country and
        // phone unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_COUNTRY_CODE:
                    Bundle countryBundle = data.getExtras();
                    this.countryName = countryBundle.getString("countryName");
                    this.countryShortName = countryBundle.getString("countryShortName");
                    this.countryNumber = countryBundle.getString("countryNumber");

                    tvCountryName.setText(countryName);
                    // Short name and number are shown side by side, so a short name US with number
                    // +1 displays as US+1. countryNumber becomes the prefix for the next
                    // verifyPhone and sendCode.
                    tvCountryCode.setText(countryShortName + countryNumber);

                    break;
                case REQUEST_TO_VERIFY:
                    // The verify screen's RESULT_VALUE is passed unchanged to this screen's
                    // caller, with the no-op exit animation set before finishing.
                    String phone = data.getExtras().getString(RESULT_VALUE);    //将电话号码返回
                    intent = new Intent();
                    intent.putExtra(RESULT_VALUE, phone);
                    setResult(RESULT_OK, intent);
                    exitAnim = R.anim.null_anim;
                    finish();

                    break;
            }
        }
    }

    @Override
    public void onReturnClick(View view) {
        finish();
        EditTextUtil.hideKeyboard(context, etPhone);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onForwardClick(View view) {
        verifyPhone();
    }

    @Override
    public void onDragBottom(boolean isSlideToBottom) {

    }

    @Override
    public boolean onLongClick(View view) {

        return false;
    }

    @Override
    public void finish() {
        super.finish();

        EditTextUtil.hideKeyboard(context, etPhone);
    }


    //------------- Methods ---------------------------------------------------
    private void verifyPhone() {
        // Example: prefix +1 and a field holding " 5551234 " give fullPhone +1-5551234. That full
        // form is compared with the value passed in, so an original number counts as unchanged
        // only in the same prefix-dash layout. The empty check then looks only at the local part.
        String phone = StringUtil.getTrimedString(etPhone);
        String fullPhone = countryNumber + "-" + phone;

        if(fullPhone.equals("" + getIntent().getStringExtra(INTENT_VALUE))) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        } else if(phone.equals("")) {
            showShortToast(getString(R.string.tips_phone_is_empty));
            return;
        }

        // The full phone fills the verify URL pattern, and a present careeId adds the GiveeId
        // query parameter.
        String url = String.format(HttpRequest.URL_VERIFY_PHONE, fullPhone);
        if(careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }
        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_VERIFY_PHONE, this);
    }

    private void sendCode() {
        // Rebuilds the prefix-dash-number form from the current field and country prefix, the same
        // form verifyPhone looked up.
        String phone = StringUtil.getTrimedString(etPhone);
        phone = countryNumber + "-" + phone;
        UserModel user = new UserModel();
        user.setPhone(phone);

        // This PUT carries no GiveeId; its reply arrives in onHttpResponse as
        // REQUEST_CODE_GENERATE_CODE.
        HttpRequest.put(user, HttpRequest.URL_ACCOUNT_GENERATE_CODE, HttpRequest.REQUEST_CODE_GENERATE_CODE, this);
    }
}
