/*
 * Walks a user through resetting a forgotten password in five panels on one screen: look up the
 * account by phone or email, move on to a panel whose button asks for a code, enter the code, set
 * a new password, then finish. Each button builds an HTTP request through HttpRequest with its own
 * request code. onHttpResponse dispatches on that code and calls gotoStep to show the next panel.
 * The mode flag isSwitch and the chosen countryNumber are read by every request builder, so the
 * identifier sent stays the same across steps as long as the fields are not edited. Text watchers
 * enable each step's button only while its fields hold non-blank text.
 */
package com.telveno.coco.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.telveno.coco.util.PwdCheckUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.StringUtil;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {

    private static final String TAG = "ForgotPasswordActivity";

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    /**
     * Request code used when opening CountryCodeActivity; onActivityResult matches it to read the
     * chosen country.
     */
    private static final int REQUEST_TO_COUNTRY_CODE = 10;
    /**
     * Passed to the resend dialog and checked again in onDialogButtonClick, so only that dialog's
     * positive button triggers sendCode.
     */
    private static final int RESEND_CODE = 100;

    /**
     * The five step panels in flow order; gotoStep hides all of them and then shows one.
     */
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
    private EditText etPhone;
    private EditText etCode;
    private EditText etPasswordNew;
    private EditText etPasswordConfirm;
    private TextView tvCountryCode;
    private TextView tvLinkNoCode;
    private TextView tvSwitchType;

    private EditText etEmail;
    // 记录用户选择的数字国家编号
    private String countryNumber = "+1";
    /**
     * Filled from the country picker result; countryShortName is shown in front of the number in
     * tvCountryCode.
     */
    private String countryName;
    private String countryShortName;

    /**
     * False means phone mode, true means email mode. It is flipped by tv_switch_type and decides
     * which field verifyPhone and the code and reset requests read.
     */
    private boolean isSwitch = false;

    private LinearLayout lyPhone;
    private LinearLayout lyEmail;

    public static Intent createIntent(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }

    public static Intent createIntent(Context context, String value) {
        return new Intent(context, ForgotPasswordActivity.class)
                .putExtra(INTENT_VALUE, value);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initView looks up views, and initEvent runs last
        // because its listeners use the fields initView fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {
        // 通用方法获取控件
        llStep1 = findView(R.id.ll_forgot_password_phone);
        llStep2 = findView(R.id.ll_forgot_password_associates);
        llStep3 = findView(R.id.ll_forgot_password_code);
        llStep4 = findView(R.id.ll_forgot_password_reset);
        llStep5 = findView(R.id.ll_forgot_password_complete);

        btnStep1 = findView(R.id.btn_step1);
        btnStep2 = findView(R.id.btn_step2);
        btnStep3 = findView(R.id.btn_step3);
        btnStep4 = findView(R.id.btn_step4);
        btnStep5 = findView(R.id.btn_step5);
        etPhone = findView(R.id.et_phone);
        etCode = findView(R.id.et_code);
        etPasswordNew = findView(R.id.et_password_new);
        etPasswordConfirm = findView(R.id.et_password_confirm);
        tvCountryCode = findView(R.id.tv_country_code);
        tvLinkNoCode = findView(R.id.tv_link_no_code);
        tvSwitchType = findView(R.id.tv_switch_type);
        lyEmail = findView(R.id.ly_email);
        etEmail = findView(R.id.etLogin_email);
        lyPhone = findView(R.id.ly_phone);

        //设置密码输入框的默认字体与密码掩码
        etPasswordNew.setTypeface(Typeface.DEFAULT);
        // The transformation method shows each character as a dot, while the field's text stays
        // plain for resetPassword to read and compare.
        etPasswordNew.setTransformationMethod(new PasswordTransformationMethod());
        etPasswordConfirm.setTypeface(Typeface.DEFAULT);
        etPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());

    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // 设置监听器
        btnStep1.setOnClickListener(this);
        btnStep2.setOnClickListener(this);
        btnStep3.setOnClickListener(this);
        btnStep4.setOnClickListener(this);
        btnStep5.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        tvLinkNoCode.setOnClickListener(this);
        tvSwitchType.setOnClickListener(this);
        // The phone and email watchers both drive btnStep1, so the field edited last decides its
        // state.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed text is checked, so whitespace-only input keeps the button disabled.
                if (StringUtil.isNotEmpty(StringUtil.getTrimedString(s), true)) {
                    btnStep1.setEnabled(true);
                } else {
                    btnStep1.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isNotEmpty(StringUtil.getTrimedString(s), true)) {
                    btnStep1.setEnabled(true);
                } else {
                    btnStep1.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // btnStep3 follows etCode: a blank code keeps the code check from being sent.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isNotEmpty(StringUtil.getTrimedString(s), true)) {
                    btnStep3.setEnabled(true);
                } else {
                    btnStep3.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // btnStep4 needs both password fields non-blank, so each watcher reads the other field as
        // well as its own; whether the two match is only checked in resetPassword.
        etPasswordNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String passwordNew = StringUtil.getTrimedString(s);
                String passwordConfirm = StringUtil.getTrimedString(etPasswordConfirm);

                if (StringUtil.isNotEmpty(passwordNew, true) && StringUtil.isNotEmpty(passwordConfirm, true)) {
                    btnStep4.setEnabled(true);
                } else {
                    btnStep4.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPasswordConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String passwordConfirm = StringUtil.getTrimedString(s);
                String passwordNew = StringUtil.getTrimedString(etPasswordNew);

                if (StringUtil.isNotEmpty(passwordConfirm, true) && StringUtil.isNotEmpty(passwordNew, true)) {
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
    public boolean onLongClick(View v) {
        // 长按事件监听
        return false;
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
    public void onClick(View v) {

        // When ToolUtil.avoidRepeatClick returns true the click is dropped before any request is
        // built.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        Intent intent = null;

        int id = v.getId();

        // Dispatch is by view id; each step button maps onto one request builder below, and the
        // panel only changes when that request's response arrives.
        if (id == R.id.tv_country_code) {
            // 进入国家代码选择界面
            intent = new Intent();
            intent.setClass(this, CountryCodeActivity.class);
            // The pick comes back through onActivityResult under REQUEST_TO_COUNTRY_CODE.
            toActivity(intent, REQUEST_TO_COUNTRY_CODE, true);

        } else if (id == R.id.tv_link_no_code) {
            // 弹出确认框
            new AlertDialog(context, null,
                    getString(R.string.confirm_content_resend_code),
                    getString(R.string.resend),
                    getString(R.string.wait),
                    RESEND_CODE, this).show();

        } else if (id == R.id.btn_step1) {
            // Step 1 only validates input and looks the account up; response 23 decides whether
            // step 2 appears.
            verifyPhone();

        } else if (id == R.id.btn_step2) {
            // Step 2 asks for a code; response 13 moves the flow to step 3.
            sendCode();

        } else if (id == R.id.btn_step3) {
            // Response 14 moves to step 4 when the code is accepted.
            verifyCode();

        } else if (id == R.id.btn_step4) {
            // Response 12 moves to step 5 when the new password is accepted.
            resetPassword();

        } else if (id == R.id.btn_step5) {
            // 退出账户
            ApplicationController.getInstance().logout();
            intent = LoginActivity.createIntent(context).setFlags(
                    // 在新任务中启动登录页，并清空原有任务栈
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            toActivity(intent);

            // Called after starting the login screen so this page is closed as well.
            finish();
        } else if (id == R.id.tv_switch_type) {
            // Each tap flips isSwitch and shows only the input for the new mode; the label then
            // names the mode the next tap switches to.
            isSwitch = !isSwitch;
            if (isSwitch) {
                lyPhone.setVisibility(View.GONE);
                lyEmail.setVisibility(View.VISIBLE);
                // Clearing etPhone fires its watcher with empty text, which disables btnStep1
                // until an email is typed; the branch below does the same for etEmail.
                etPhone.setText("");
                tvSwitchType.setText(getString(R.string.switch_phone));

            } else {
                lyEmail.setVisibility(View.GONE);
                lyPhone.setVisibility(View.VISIBLE);
                etEmail.setText("");
                tvSwitchType.setText(getString(R.string.switch_email));

            }
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        // Every request shows the loading view before sending, so it is hidden first here and
        // every path below, errors included, leaves it closed.
        hideLoading();

        JSONObject response = null;
        try {
            // A body that cannot be parsed as a JSON object lands in the catch, which shows the
            // generic failure toast and stops.
            response = JSON.parseObject(result);
            Integer errorCode = response.getInteger("errorCode");
            String description = response.getString("description");
            // An error needs both errorCode and description; with only one of them the response
            // falls through to the per-request handling. The single & evaluates both sides, which
            // for two booleans gives the same result as &&.
            boolean haveExceptionInfo = errorCode != null & description != null;
            if (haveExceptionInfo) {
                // 异常信息处理
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception er) {
            er.printStackTrace();
            showShortToast(R.string.request_failed);
            return;
        }

        // Codes 23, 13, 14 and 12 are the ones sent by verifyPhone, sendCode, verifyCode and
        // resetPassword; any other code is ignored. Requests 13, 14 and 12 succeed only when the
        // whole body equals the text {success:true}, compared character by character, so other
        // spacing or quoting counts as failure. A code sent again from the resend dialog while
        // step 3 is already visible leaves the panel as it is.
        if (requestCode == 23) {
            // 获取验证电话的响应信息

            // 检查响应是否有值
            if (result == null) {
                showShortToast(R.string.request_failed);
                return;
            }

            // 获取号码是否注册的信息
            String phone = response.getString("Phone");
            // Registration is decided by two keys: Phone and Id both present goes to step 2, Phone
            // without Id means not registered, and no Phone at all is a failure. An email lookup
            // is judged by the same Phone key.
            String id = response.getString("Id");
            if (phone != null) {
                if (id == null) {
                    // 该号码未注册
                    showShortToast(R.string.tips_phone_not_register);
                    return;
                } else {
                    // 号码已注册
                    gotoStep(2);
                }
            } else {
                // 请求失败
                showShortToast(R.string.request_failed);
                return;
            }
        } else if (requestCode == 13) {
            // 获取验证码的响应信息

            // 检查响应是否有值
            if (result == null) {
                showShortToast(R.string.request_failed);
                return;
            }

            // 获取发送验证码是否成功信息
            if (result.equals("{success:true}")) {
                // 发送验证码成功
                if (llStep3.getVisibility() != View.VISIBLE) {
                    // 只有当step 3不可见时，才允许其跳转
                    gotoStep(3);
                }
            } else {
                // 发送验证码失败
                showShortToast(R.string.request_failed);
                return;
            }
        } else if (requestCode == 14) {
            // 验证验证码的响应信息

            // 检查响应是否有值
            if (result == null) {
                showShortToast(R.string.request_failed);
                return;
            }

            // 获取验证验证码是否验证成功
            if (result.equals("{success:true}")) {
                // 验证码正确，进入重置密码
                gotoStep(4);
            } else {
                // 验证验证码失败
                showShortToast(R.string.request_failed);
                return;
            }

        } else if (requestCode == 12) {
            // 重置密码的响应信息

            // 检查响应是否有值
            if (result == null) {
                showShortToast(R.string.request_failed);
                return;
            }

            // 获取重置密码是否成功信息
            if (result.equals("{success:true}")) {
                // 重置密码成功
                gotoStep(5);
            } else {
                // 重置密码失败
                showShortToast(R.string.request_failed);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; only the country pick is handled here.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or any result other than RESULT_OK, keeps the previous country, which
        // starts as +1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_COUNTRY_CODE:
                    // 国家代码选择完毕返回

                    // 获取传递值
                    Bundle bundle = data.getExtras();
                    // 获取国家名称
                    countryName = bundle.getString("countryName");
                    // 获取国家短代码
                    countryShortName = bundle.getString("countryShortName");
                    // 获取国家数字编号
                    countryNumber = bundle.getString("countryNumber");

                    // The label shows the short name then the number with no separator;
                    // countryNumber is what later goes in front of the dash in the phone
                    // identifier.
                    tvCountryCode.setText(countryShortName + countryNumber);
                    break;
            }
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

        // The wait button is the negative one and only closes the dialog.
        if (!isPositive) {
            return;
        }


        if (requestCode == RESEND_CODE) {
            sendCode();
        }
    }

    private void verifyPhone() {
        /*
         * 验证电话号码或邮箱，如果未注册，则提示，如已注册，则进入下一步
         */
        String phone = "";
        String email = "";

        // In phone mode the lookup key is countryNumber, a dash and the trimmed number, e.g. +1
        // and 5551234 give +1-5551234; in email mode it is the trimmed email. Both end up in the
        // variable email, which fills the URL.
        if (!isSwitch) {
            phone = StringUtil.getTrimedString(etPhone);
            email = countryNumber + "-" + phone;
        } else {
            email = StringUtil.getTrimedString(etEmail);
        }

        // Only the field of the current mode is checked, after trimming.
        if (phone.equals("") && !isSwitch) {
            showShortToast(getString(R.string.tips_phone_is_empty));
            return;
        }

        if (email.equals("") && isSwitch) {
            showShortToast(getString(R.string.tips_email_is_empty));
            return;
        }

        // 验证电话号码
        String urlVerfyPhone = String.format(HttpRequest.URL_VERIFY_PHONE, email);

        // 发送 PHONE 验证请求
        HttpRequest.get(null,
                urlVerfyPhone,
                23,
                this);
        // 显示数据加载中
        showLoading();
    }

    private void sendCode() {
        /*
         * 发送验证码
         */
        String phone = StringUtil.getTrimedString(etPhone);
        // In email mode the code goes to the address the lookup found, else to the phone.
        phone = countryNumber + "-" + phone;

        // 设置 http put 请求的body部分内容
        UserModel userModel = new UserModel();
        // Only one of email or phone is set on the body, chosen by isSwitch; the phone identifier
        // is built the same way as in verifyPhone, from the current field text and countryNumber.
        if (isSwitch) {
            userModel.setEmail(StringUtil.getTrimedString(etEmail));
        } else {
            userModel.setPhone(phone);
        }

        //发送生成验证码请求
        HttpRequest.put(userModel,
                HttpRequest.URL_ACCOUNT_GENERATE_CODE,
                13,
                this);
        // 显示数据加载中
        showLoading();
    }

    private void verifyCode() {
        /*
         * 验证验证码是否正确
         */
        String phone = StringUtil.getTrimedString(etPhone);
        String code = StringUtil.getTrimedString(etCode);
        phone = countryNumber + "-" + phone;

        // 设置 http put 请求的body部分内容
        UserModel userModel = new UserModel();
        // Sends the same identifier as sendCode plus the trimmed code; the code is left in etCode
        // because resetPassword sends it again.
        if (isSwitch) {
            userModel.setEmail(StringUtil.getTrimedString(etEmail));
        } else {
            userModel.setPhone(phone);
        }
        userModel.setCode(code);

        //发送验证码验证请求
        HttpRequest.put(userModel,
                HttpRequest.URL_ACCOUNT_VERIFY_CODE,
                14,
                this);
        // 显示数据加载中
        showLoading();
    }

    private void resetPassword() {
        /*
         * 重置密码请求
         */
        String passwordNew = StringUtil.getTrimedString(etPasswordNew);
        String passwordConfirm = StringUtil.getTrimedString(etPasswordConfirm);
        // The code entered in step 3 is sent again with the new password, so etCode has to keep
        // its text between steps 3 and 4.
        String code = StringUtil.getTrimedString(etCode);
        String phone = StringUtil.getTrimedString(etPhone);
        phone = countryNumber + "-" + phone;

        String url;

        // Checks run in order and stop at the first failure: match, then at least 6 characters,
        // then PwdCheckUtil.isLetterDigit. For example abc12 typed twice passes the match check
        // but fails on length (5 < 6). Only the mismatch branch hides the keyboard.
        if (!passwordNew.equals(passwordConfirm)) {
            hideSoftKeyboard(this);
            showShortToast(R.string.tips_password_not_match);
            return;
        }
        if (passwordNew.length() < 6) {
            showShortToast(getString(R.string.tips_password_less_characters));
            return;
        }
        if (!PwdCheckUtil.isLetterDigit(passwordNew)) {
            showShortToast(getString(R.string.tips_password_contain));
            return;
        }

        // 设置 http put 请求的body部分内容
        UserModel userModel = new UserModel();
        // The body carries password and code; the account identifier goes into the URL instead,
        // the email in email mode and otherwise the phone identifier.
        userModel.setPassword(passwordNew);
        userModel.setCode(code);

        // 获得请求URL
        url = String.format(HttpRequest.URL_PASSWORD_FORGOT, isSwitch ? StringUtil.getTrimedString(etEmail) : phone);

        //发送重置密码请求
        HttpRequest.put(userModel,
                url,
                12,
                this);
        // 显示数据加载中
        showLoading();
    }

    /**
     * Hides all five panels and shows one; any step other than 2 to 5, such as 1 or 0, shows the
     * first panel.
     */
    private void gotoStep(int step) {
        /*
         * 跳转到相应的步骤
         */
        // 清除所有步骤显示
        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.GONE);
        llStep4.setVisibility(View.GONE);
        llStep5.setVisibility(View.GONE);

        // 显示指定状态的步骤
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

    @Override
    public void onReturnClick(View v) {

        // The return control closes the screen without setting a result.
        finish();

    }

    @Override
    public void onForwardClick(View v) {

    }

    @Override
    public void onDragBottom(boolean isSetPage) {
    }



    /**
     * 软键盘处理
     */
    public static void hideSoftKeyboard(Activity mActivity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
