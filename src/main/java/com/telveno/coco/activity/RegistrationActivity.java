/*
 * Drives a five-panel phone sign-up flow (intro, name and phone, code, password, finish), with
 * gotoStep keeping exactly one panel visible. Each step button sends one HTTP request through
 * HttpRequest, tagged with a request code. onHttpResponse dispatches on that code to either
 * advance to the next panel or show a toast. All four requests build the phone as countryNumber, a
 * hyphen and the trimmed phone text, so a change in the country picker result affects every later
 * request. Text watchers enable the step 2, 3 and 4 buttons only while their fields hold non-blank
 * text.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.PwdCheckUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        OnBottomDragListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    /**
     * Passed to toActivity when opening the country picker; onActivityResult matches it before
     * reading the chosen country from the returned extras.
     */
    private static final int REQUEST_TO_COUNTRY_CODE = 10;
    /**
     * Dialog request code; onDialogButtonClick requests a new code only when a positive button
     * arrives with this value.
     */
    private static final int RESEND_CODE = 100;
    private static final String TAG = "RegistrationActivity";

    private LinearLayout llStep1;
    private LinearLayout llStep2;
    private LinearLayout llStep3;
    private LinearLayout llStep4;
    private LinearLayout llStep5;

    private Button btnStep1;
    private Button btnStep2;
    private Button btnStep3;
    private Button btnStep4;
    private Button btnStep5;
    private Button btnResend;

    private EditText etName;
    private EditText etPhone;
    private EditText etPassword;
    private EditText etCode;

    private TextView tvSignIn;
    private TextView tvCountryCode;
    private TextView tvCodeEnter;


    private String countryName;
    private String countryShortName;
    /**
     * Default dialing prefix until the picker returns a country, e.g. "+1" with phone "5551234"
     * gives the target "+1-5551234".
     */
    private String countryNumber = "+1";
    /**
     * Reset to 60 each time startResendTimer runs.
     */
    private int countDown = 60;


    /**
     * At most one resend timer is held; startResendTimer replaces it and onDestroy cancels it, so
     * its background thread does not outlive the activity.
     */
    private Timer timer;

    public static Intent createIntent(Context context) {
        return new Intent(context, RegistrationActivity.class);
    }

    /**
     * Same as the plain factory, but stores value under the INTENT_VALUE extra.
     */
    public static Intent createIntent(Context context, String value) {
        return new Intent(context, RegistrationActivity.class).putExtra(INTENT_VALUE, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findView looks up ids in the inflated
        // content.
        setContentView(R.layout.activity_registration);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        llStep1 = findView(R.id.ll_registration_ready);
        llStep2 = findView(R.id.ll_registration_phone);
        llStep3 = findView(R.id.ll_registration_code);
        llStep4 = findView(R.id.ll_registration_password);
        llStep5 = findView(R.id.ll_registration_finish);

        btnStep1 = findView(R.id.btn_step1);
        btnStep2 = findView(R.id.btn_step2);
        btnStep3 = findView(R.id.btn_step3);
        btnStep4 = findView(R.id.btn_step4);
        btnStep5 = findView(R.id.btn_step5);
        btnResend = findView(R.id.btn_resend_code);

        etPhone = findView(R.id.et_phone);
        etName = findView(R.id.et_name);
        etCode = findView(R.id.et_code);
        etPassword = findView(R.id.et_password);

        tvCountryCode = findView(R.id.tv_country_code);
        tvSignIn = findView(R.id.tv_signin);
        tvCodeEnter = findView(R.id.tv_code_enter);

        // The field keeps the default typeface while PasswordTransformationMethod masks the typed
        // characters.
        etPassword.setTypeface(Typeface.DEFAULT);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        btnStep1.setOnClickListener(this);
        btnStep2.setOnClickListener(this);
        btnStep3.setOnClickListener(this);
        btnStep4.setOnClickListener(this);
        btnStep5.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        btnResend.setOnClickListener(this);
        // The phone and name watchers run the same check on both fields, so btnStep2 matches the
        // latest state whichever field changed; whitespace-only text counts as empty after
        // trimming.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = StringUtil.getTrimedString(etPhone);
                String name = StringUtil.getTrimedString(etName);
                if (StringUtil.isNotEmpty(phone, true) && StringUtil.isNotEmpty(name, true)) {
                    btnStep2.setEnabled(true);
                } else {
                    btnStep2.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the phone watcher so that editing the name alone can also enable or disable
        // btnStep2.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = StringUtil.getTrimedString(etPhone);
                String name = StringUtil.getTrimedString(etName);
                if (StringUtil.isNotEmpty(phone, true) && StringUtil.isNotEmpty(name, true)) {
                    btnStep2.setEnabled(true);
                } else {
                    btnStep2.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Reads the changed text s directly; btnStep3 stays enabled only while the trimmed code is
        // non-empty.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = StringUtil.getTrimedString(s);
                if (StringUtil.isNotEmpty(code, true)) {
                    btnStep3.setEnabled(true);
                } else {
                    btnStep3.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only emptiness is checked while typing; the length and letter-digit rules are applied
        // later in createUser.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = StringUtil.getTrimedString(s);
                if (StringUtil.isNotEmpty(password, true)) {
                    btnStep4.setEnabled(true);
                } else {
                    btnStep4.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        // Steps 2 to 4 do not switch panels here; they send requests, and onHttpResponse calls
        // gotoStep when the reply allows it.
        int vID = v.getId();
        if (vID == R.id.tv_country_code) {
            Intent intent = new Intent();
            intent.setClass(RegistrationActivity.this, CountryCodeActivity.class);
            toActivity(intent, REQUEST_TO_COUNTRY_CODE, true);
        } else if (vID == R.id.tv_signin) {
            finish();
        } else if (vID == R.id.btn_step1) {
            // Step 1 is a local move to the name and phone panel with no request.
            gotoStep(2);
        } else if (vID == R.id.btn_step2) {
            verifyPhone();
        } else if (vID == R.id.btn_step3) {
            verifyCode();
        } else if (vID == R.id.btn_step4) {
            createUser();
        } else if (vID == R.id.btn_step5) {
            finish();
        } else if (vID == R.id.btn_resend_code) {
            // The timer is restarted before a fresh code is requested for the phone currently
            // typed.
            startResendTimer();
            sendCode();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {

    }

    @Override
    public void onForwardClick(View view) {

    }

    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Hiding the loading indicator first means every return path below leaves it hidden.
        hideLoading();
        JSONObject json;
        try {
            // Any body carrying both errorCode and description is shown through
            // HttpRequest.showHttpErrorInfo, whichever request it answers. A parse exception shows
            // a generic failure toast and returns.
            json = JSON.parseObject(resultJson);
            Integer errorCode = json.getInteger("errorCode");
            String description = json.getString("description");
            if (errorCode != null && description != null) {
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception error) {
            error.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }

        // A verify-phone reply with Phone but no Id means the number is not yet registered. In
        // that case a code is requested, the prompt is filled, the timer starts and panel 3 opens.
        // A reply that includes an Id shows the already-registered tip instead.
        if (requestCode == HttpRequest.REQUEST_CODE_VERIFY_PHONE) {
            if (resultJson == null) {
                showShortToast(R.string.request_failed);
            } else {
                String phone = json.getString("Phone");
                String id = json.getString("Id");
                if (phone != null) {
                    if (id == null) {
                        sendCode();
                        // registration_code_enter is a format string that receives the phone
                        // echoed by the server.
                        String tip = String.format(getString(R.string.registration_code_enter), phone);
                        tvCodeEnter.setText(tip);
                        startResendTimer();
                        gotoStep(3);
                    } else {
                        showShortToast(R.string.tips_phone_registered);
                    }
                } else {
                    showShortToast(R.string.request_failed);
                }
            }
        } else if (requestCode == HttpRequest.REQUEST_CODE_GENERATE_CODE) {
            if (resultJson == null) {
                showShortToast(R.string.request_failed);
            } else {
                // Success is an exact text match on the raw body, so any other spelling, such as
                // {"success":true}, shows the failure toast.
                if (!resultJson.equals("{success:true}")) {
                    showShortToast(R.string.request_failed);
                }
            }
        } else if (requestCode == HttpRequest.REQUEST_CODE_VERIFY_CODE) {
            if (resultJson == null) {
                showShortToast(R.string.request_failed);
            } else {
                if (!resultJson.equals("{success:true}")) {
                    showShortToast(R.string.request_failed);
                } else {
                    // The password panel opens only after the server confirms the code with the
                    // exact success body.
                    gotoStep(4);
                }
            }
        } else if (requestCode == HttpRequest.REQUEST_CODE_USER_REGISTER) {
            if (resultJson == null) {
                showShortToast(R.string.request_failed);
            } else {
                // Registration counts as done when UserId is non-empty; otherwise the activity
                // stays on panel 4 without a toast.
                String userId = json.getString("UserId");
                if (userId != null && !userId.equals("")) {
                    gotoStep(5);
                }
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous country and prefix unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TO_COUNTRY_CODE) {
                Bundle bundle = data.getExtras();
                countryName = bundle.getString("countryName");
                countryShortName = bundle.getString("countryShortName");
                countryNumber = bundle.getString("countryNumber");
                // The label joins the short name and the number, e.g. "CA" and "+1" show as
                // "CA+1".
                tvCountryCode.setText(countryShortName + countryNumber);
            }
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Negative buttons are ignored for every request code.
        if (!isPositive) {
            return;
        }
        if (requestCode == RESEND_CODE) {
            sendCode();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // cancel stops the timer thread, purge drops its cancelled tasks, and clearing the field
        // stops any later use of the dead timer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Verify Phone
     */
    private void verifyPhone() {
        String phone = StringUtil.getTrimedString(etPhone);
        String countryCode = countryNumber;
        String target = countryCode + "-" + phone;
        String name = StringUtil.getTrimedString(etName);

        // The phone is checked before the name, so only the first missing field's toast is shown.
        if (phone.equals("")) {
            showShortToast(getString(R.string.tips_phone_is_empty));
            return;
        } else if (name.equals("")) {
            showShortToast(getString(R.string.tips_name_is_empty));
            return;
        }
        // The target phone is inserted into the URL_VERIFY_PHONE format string, and the reply
        // arrives under REQUEST_CODE_VERIFY_PHONE.
        String api = String.format(HttpRequest.URL_VERIFY_PHONE, target);
        showLoading();
        HttpRequest.get(null, api, HttpRequest.REQUEST_CODE_VERIFY_PHONE, this);
    }

    private void sendCode() {
        // No validation happens here; this runs after a successful phone check and from the resend
        // button, reading etPhone as it is at that moment.
        showLoading();
        String phone = StringUtil.getTrimedString(etPhone);
        String countryCode = countryNumber;
        String target = countryCode + "-" + phone;
        UserModel userModel = new UserModel();
        userModel.setPhone(target);
        HttpRequest.put(userModel, HttpRequest.URL_ACCOUNT_GENERATE_CODE, HttpRequest.REQUEST_CODE_GENERATE_CODE, this);
    }

    /**
     * Sends the phone and entered code together; onHttpResponse opens panel 4 only on the exact
     * success body.
     */
    private void verifyCode() {
        String phone = StringUtil.getTrimedString(etPhone);
        String countryCode = countryNumber;
        String target = countryCode + "-" + phone;
        String code = StringUtil.getTrimedString(etCode);
        UserModel userModel = new UserModel();
        userModel.setPhone(target);
        userModel.setCode(code);
        showLoading();
        HttpRequest.put(userModel, HttpRequest.URL_ACCOUNT_VERIFY_CODE, HttpRequest.REQUEST_CODE_VERIFY_CODE, this);
    }

    private void createUser() {
        String phone = StringUtil.getTrimedString(etPhone);
        String countryCode = countryNumber;
        String target = countryCode + "-" + phone;
        String name = StringUtil.getTrimedString(etName);
        if (name.equals("")) {
            showShortToast(getString(R.string.tips_name_empty));
            return;
        }
        // getSmartName returns an array whose index 0 becomes the first name and index 1 the last
        // name; the last name is set only when index 1 is non-empty.
        String[] userName = StringUtil.getSmartName(name);
        String password = StringUtil.getTrimedString(etPassword);
        // Rules are checked in order (empty, fewer than 6 characters, then
        // PwdCheckUtil.isLetterDigit), and the first failure's toast is shown; e.g. "abc12" stops
        // at the length rule.
        if (password.equals("")) {
            showShortToast(getString(R.string.tips_password_empty));
            return;
        } else if (password.length() < 6) {
            showShortToast(getString(R.string.tips_password_less_characters));
            return;
        } else if (!PwdCheckUtil.isLetterDigit(password)) {
            showShortToast(getString(R.string.tips_password_contain));
            return;
        }
        // The code entered on panel 3 is sent again with the signup data.
        String code = StringUtil.getTrimedString(etCode);
        UserModel userModel = new UserModel();
        userModel.setPhone(target);
        userModel.setPassword(password);
        userModel.setFirstName(userName[0]);
        if (!userName[1].equals("")) {
            userModel.setLastName(userName[1]);
        }
        userModel.setCode(code);
        showLoading();
        HttpRequest.post(userModel, HttpRequest.URL_USER_SIGNUP, HttpRequest.REQUEST_CODE_USER_REGISTER, this);
    }


    /**
     * All five panels are hidden before one is shown, so exactly one stays visible; any step
     * outside 2 to 5 falls back to panel 1.
     */
    private void gotoStep(int step) {
        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.GONE);
        llStep4.setVisibility(View.GONE);
        llStep5.setVisibility(View.GONE);
        switch (step) {
            case 2:
                llStep2.setVisibility(View.VISIBLE);
                break;
            case 3:
                llStep3.setVisibility(View.VISIBLE);
                break;
            case 4:
                llStep4.setVisibility(View.VISIBLE);
                break;
            case 5:
                llStep5.setVisibility(View.VISIBLE);
                break;
            default:
                llStep1.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Cancelling the old timer first means repeated resends never leave two timers running. The
     * new task first runs after 1000 ms and then every 1000 ms.
     */
    private void startResendTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        countDown = 60;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000, 1000);
    }
}
