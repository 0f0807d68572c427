/*
 * Confirms a phone-number change with a verification code. The screen shows the number passed in
 * the launching intent and lets the user type the code. The forward action sends the number and
 * code in a PUT to the change-phone URL for the current user, adding a GiveeId query parameter
 * when the intent carried an id. The "no code" link opens a dialog whose positive button calls
 * sendCode, which asks the server to generate a new code for the same number. Both requests come
 * back to onHttpResponse, which tells them apart by request code. A successful change returns the
 * number to the caller as RESULT_VALUE with RESULT_OK.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.EditTextUtil;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

/**
 * Summary: change phone number
 */
public class ProfilePhoneVerifyActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {

    private static final String TAG = "PhoneChangeActivity";
    private TextView tvLinkNoCode;


    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private TextView tvPhone;
    private EditText etCode;
    private static final int RESEND_CODE = 100;
    /**
     * Read once in onCreate from the extra whose key comes from
     * ApplicationController.getPageCareeId. It is null when the screen is opened without that
     * extra, and then requests carry no GiveeId parameter.
     */
    private String careeId;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfilePhoneVerifyActivity.class);
    }

    public static Intent createIntent(Context context, String phoneNumber) {
        return new Intent(context, ProfilePhoneVerifyActivity.class).putExtra(INTENT_VALUE, phoneNumber);
    }
    /**
     * The id is stored under the key returned by getPageCareeId, which is the same key onCreate
     * reads, so both sides must keep using that call.
     */
    public static Intent createIntent(Context context, String phoneNumber, String Id) {
        return new Intent(context, ProfilePhoneVerifyActivity.class).putExtra(INTENT_VALUE, phoneNumber)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), Id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_phone_verify);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvPhone = findView(R.id.tv_phone);
        etCode = findView(R.id.et_code);
        tvLinkNoCode = findView(R.id.tv_link_no_code);
        // The code field is made editable and focusable and takes focus at once, so the user can
        // type the code without tapping the field first.
        etCode.setEnabled(true);
        etCode.setFocusable(true);
        etCode.setFocusableInTouchMode(true);
        etCode.requestFocus();
    }

    @Override
    public void initData() {
        String phoneValue = getIntent().getStringExtra(INTENT_VALUE);
        tvPhone.setText(phoneValue);
    }

    @Override
    public void initEvent() {
        tvLinkNoCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_link_no_code) {
            // RESEND_CODE is the request code that onDialogButtonClick uses to recognise this
            // dialog. "resend" is the positive button and "wait" the negative one.
            new AlertDialog(context, null,getString(R.string.confirm_content_resend_code),getString(R.string.resend) ,getString(R.string.wait) , RESEND_CODE, this).show();
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String response, Exception error) {
        try {
            // Every response is parsed as JSON before the request code is checked. A body that
            // cannot be parsed as a JSON object lands in the catch block, which hides loading,
            // toasts request_failed and stops.
            JSONObject params = JSON.parseObject(response);
            Integer errorCode = params.getInteger("errorCode");
            String description = params.getString("description");
            // Error code 100000 is treated as a failed session. The stored user is cleared, and
            // the dialog's button opens LoginActivity and closes this screen.
            if (errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (requestCode == 100000) {
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                            finish();
                        }
                    }
                }).show();
                return;
            }
            // Any other body that carries both errorCode and description is shown through
            // HttpRequest.showHttpErrorInfo, and processing stops. A body such as {success:true}
            // has neither field, so it falls through to the request-code checks below.
            if (errorCode != null & description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception e) {
            hideLoading();
            e.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }
        if (requestCode == HttpRequest.REQUEST_CODE_CHAGE_PHONE) {// change mobile phone
            if (response == null) {
                showShortToast(R.string.request_failed);
                return;
            } else if (response.equals("{success:true}")) {
                intent = new Intent();
                intent.putExtra(RESULT_VALUE, getIntent().getStringExtra(INTENT_VALUE));
                setResult(RESULT_OK, intent);
                exitAnim = R.anim.left_push_out;
                finish();
            }
        } else if (requestCode == HttpRequest.REQUEST_CODE_GENERATE_CODE) {// send code
            if (response == null) {
                showShortToast(R.string.request_failed);
                return;
            } else if (response.equals("{success:true}")) {
            }
        }
    }

    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onForwardClick(View view) {
        // The forward action submits whatever is in the code field through changeMobile.
        changeMobile();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDragBottom(boolean isTop) {
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // The negative "wait" button does nothing, and no new code is requested.
        if (!isPositive) {
            return;
        }
        switch (requestCode) {
            case RESEND_CODE:
                sendCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The soft keyboard tied to the code field is hidden on every close path, including
        // return, the session dialog and a successful change.
        EditTextUtil.hideKeyboard(this.context, etCode);
    }

    private void changeMobile() {
        // The number is read back from the on-screen TextView, so it is the intent's number,
        // trimmed.
        String phone = StringUtil.getTrimedString(tvPhone);
        String code = StringUtil.getTrimedString(etCode);
        UserModel user = new UserModel();
        user.setPhone(phone);
        user.setCode(code);
        String uId = ApplicationController.getInstance().getCurrentUserId();
        // URL_CHANGE_MOBILE_PHONE is a format string filled with the current user id. With a
        // careeId of "42", the URL becomes that path followed by "?GiveeId=42".
        String url = String.format(HttpRequest.URL_CHANGE_MOBILE_PHONE, uId);
        String baseUrl = careeId != null ? url + "?GiveeId=" + careeId : url;
        HttpRequest.put(user, baseUrl, HttpRequest.REQUEST_CODE_CHAGE_PHONE, this);
    }

    /**
     * Only the phone is sent here. REQUEST_CODE_GENERATE_CODE routes the reply to the second
     * request-code branch of onHttpResponse.
     */
    private void sendCode() {
        String phone = StringUtil.getTrimedString(tvPhone);
        UserModel user = new UserModel();
        user.setPhone(phone);
        HttpRequest.put(user, HttpRequest.URL_ACCOUNT_GENERATE_CODE, HttpRequest.REQUEST_CODE_GENERATE_CODE, this);
    }
}
