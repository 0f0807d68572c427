/*
 * Takes an account email and sends a PUT reset request for it to the server; a CHANGED status
 * shows a mailbox notice whose button opens the login screen. The page registers with EventBus in
 * onCreate, unregisters in onDestroy, and closes when a FORGOTPASSWORD_LOGIN event reports a
 * login. The Next button is enabled only while the email field holds text, rechecked after every
 * edit.
 */
package com.telveno.coco.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.common.R;
import com.telveno.coco.eventbusmodel.ForgotPasswordLogin;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.StringUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ForgotPasswordEmailActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    public TextView tvBack;
    public Button btNext;
    public EditText etEmail;
    /**
     * Filled from the AccountId intent extra and can be null when no extra is given; initData
     * copies it into the field only when non-empty.
     */
    private String AccountId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_forgotpassword_email);
        AccountId = getIntent().getStringExtra("AccountId");
        initView();
        initData();
        initEvent();
        // initData sets the text before initEvent adds the watcher, so this call is what enables
        // Next for a prefilled email.
        setBtnEnable();
    }

    /**
     * 接收登录事件，已登录时关闭本页面
     **/
    @Subscriber(tag = "FORGOTPASSWORD_LOGIN")
    public void onCallEmergency(ForgotPasswordLogin e) {
        // Events without isLogin set leave the page open.
        if (e.isLogin) {
            finish();
        }
    }

    @Override
    public void initView() {
        tvBack = findView(R.id.tv_back);
        btNext = findView(R.id.btn_next);
        etEmail = findView(R.id.et_email);


    }

    @Override
    public void initEvent() {
        tvBack.setOnClickListener(this);
        btNext.setOnClickListener(this);
        etEmail.addTextChangedListener(this);

    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(AccountId))
            etEmail.setText(AccountId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            SendTemporaryPassword();
        }
    }


    /*
    *
    * 发送重置密码邮件
    * */
    public void SendTemporaryPassword() {
        // The trimmed email goes into the URL path as it is, and the request body is an empty map.
        String url = String.format("setting/users/%1$s/profile/iforgot-password", StringUtil.getTrimedString(etEmail));
        HashMap<String, Object> params = new HashMap<>();
        showLoading();
        RequestUtils.put(this, url, params, 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (TextUtils.isEmpty(response)) {
                    showShortToast(R.string.request_failed);
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(response);

                // Only a Status of CHANGED opens the mailbox dialog; another Status shows nothing,
                // and a body without a Status key shows the failure toast.
                if (jsonObject.containsKey("Status")) {
                    if (jsonObject.getString("Status").equals("CHANGED")) {
                        new AlertDialog(context, null,
                                getString(R.string.label_check_you_mailbox_tips),
                                false,
                                100000, false, new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                // Whichever dialog button is pressed, the login screen opens and
                                // this page closes.
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                finish();
                            }
                        }).show();
                    }
                } else {
                    showShortToast(R.string.request_failed);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String companyException) {
                hideLoading();
                // The error code and message are handed to RequireLogin.
                RequireLogin(errorCode, companyException);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void setBtnEnable() {
        // Untrimmed text is tested, so spaces alone enable Next here.
        if (!TextUtils.isEmpty(etEmail.getText().toString())) {
            btNext.setEnabled(true);
        } else {
            btNext.setEnabled(false);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        setBtnEnable();
    }
}
