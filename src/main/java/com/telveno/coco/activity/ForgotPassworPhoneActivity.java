/*
 * Collects a phone number with a country code and asks the backend to issue a temporary password
 * for the account named by them. Extras may prefill the phone and country; otherwise a default
 * country is picked from Utils.inChina(). The country picker returns through onActivityResult with
 * request code 12, and the Next button is enabled only while the phone field has text. An
 * event-bus subscription closes this screen when another screen posts a successful login.
 */
package com.telveno.coco.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.eventbusmodel.ForgotPasswordLogin;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.StringUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ForgotPassworPhoneActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
    public TextView tvBack, tvCountryCode;
    public Button btNext;
    /**
     * This value, not the CountryCode field, is what goes into the request's username.
     */
    private String countryNumber = "+1";
    public EditText editPhone;
    private String countryShortName;
    private  String  Phonenumber ="", CountryCode ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set and unregistered in onDestroy, so the subscriber
        // below is active for the screen's whole life.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_forgotpassword_phone);
        Phonenumber = getIntent().getStringExtra("Phone");
        CountryCode = getIntent().getStringExtra("countryCode");
        countryShortName  = getIntent().getStringExtra("countryShortName");
        initView();
        initData();
        initEvent();
        setBtnEnable();
    }
    /**
     * Any event posted with this tag and isLogin true closes this screen; isLogin false is
     * ignored.
     */
    @Subscriber(tag = "FORGOTPASSWORD_LOGIN")
    public void onCallEmergency(ForgotPasswordLogin event) {
        if (event.isLogin) {
            finish();
        }
    }
    @Override
    public void initView() {

        tvBack = findView(R.id.tv_back);
        btNext = findView(R.id.btn_next);
        tvCountryCode = findView(R.id.tvLoginCoutryCode);
        editPhone = findView(R.id.etLoginPhone);

    }

    @Override
    public void initData() {
        if(!TextUtils.isEmpty(Phonenumber))
        {
            editPhone.setText(Phonenumber);
        }
        // The passed country code is used only when a short name also came with it; otherwise both
        // are reset to the default pair, e.g. "US" and "+1".
        if(!TextUtils.isEmpty(CountryCode) &&  !TextUtils.isEmpty(countryShortName))
        {
            countryNumber =CountryCode;
        }
        else
        {
            if (Utils.inChina()) {
                countryNumber = "+86";
                CountryCode = "+86";
                countryShortName ="CN";
            } else {
                countryNumber = "+1";
                CountryCode = "+1";
                countryShortName ="US";
            }
        }
        // Shows short name and code run together, e.g. "US+1".
        tvCountryCode.setText(countryShortName+CountryCode);
    }

    @Override
    public void initEvent() {
        tvBack.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        btNext.setOnClickListener(this);
        editPhone.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            SendTemporaryPassword();
        } else if (id == R.id.tvLoginCoutryCode) {
            intent = new Intent();
            intent.setClass(this, CountryCodeActivity.class);
            // Request code 12 must match the check in onActivityResult.
            toActivity(intent, 12, true);
        }
    }

    //发送临时密码
    public void SendTemporaryPassword(){
        // e.g. countryNumber "+1" and phone "5551234" give username "+1-5551234", so the path
        // becomes "setting/users/+1-5551234/profile/iforgot-password".
        String username = String.format("%1$s-%2$s",countryNumber, StringUtil.getTrimedString(editPhone));
        String path = String.format("setting/users/%1$s/profile/iforgot-password",username);
        HashMap<String, Object> paraMap = new HashMap<>();
        showLoading();
        // PUT with an empty parameter map; the phone identity travels only in the path.
        RequestUtils.put(this, path, paraMap, 0,new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                // An empty body counts as a failed request, and the user stays on this screen.
                if(TextUtils.isEmpty(response)){
                    showShortToast(R.string.request_failed);
                } else {
                    JSONObject joResult = JSON.parseObject(response);
                    // A reply with no "Status" key hides the loader and does nothing more.
                    if(joResult.containsKey("Status"))
                    {
                        // "CHANGED" shows the check-your-phone message; any other status shows the
                        // wait-for-caregiver message. Both dialogs open the login screen and close
                        // this one when dismissed.
                        if(joResult.getString("Status").equals("CHANGED")){
                            AlertDialog alert = new AlertDialog(context, null, ForgotPassworPhoneActivity.this.getString(R.string.label_check_you_phone_tips), false, 100000,
                                    false, new AlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                    intent = LoginActivity.createIntent(context);
                                    toActivity(intent);
                                    ForgotPassworPhoneActivity.this.finish();
                                }
                            });
                            alert.show();
                        }else{
                            AlertDialog alert = new AlertDialog(context, null, ForgotPassworPhoneActivity.this.getString(R.string.label_wait_your_caregiver_tips), false, 100000,
                                    false, new AlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                    intent = LoginActivity.createIntent(context);
                                    toActivity(intent);
                                    ForgotPassworPhoneActivity.this.finish();
                                }
                            });
                            alert.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                ForgotPassworPhoneActivity.this.RequireLogin(errorCode, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Extras are read only on RESULT_OK, so a cancelled picker with null data is never
        // touched.
        if (resultCode == Activity.RESULT_OK && requestCode == 12) {
            Bundle b = data.getExtras();
            // This local name hides the field, so only countryNumber and the label change; the
            // fields countryShortName and CountryCode keep their earlier values.
            String countryShortName = b.getString("countryShortName");
            countryNumber = b.getString("countryNumber");
            tvCountryCode.setText(countryShortName + countryNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
    /**
     * Whitespace counts as text here, so a field holding only spaces still enables Next.
     */
    private void  setBtnEnable() {
        final String phone = editPhone.getText().toString();
        if (!TextUtils.isEmpty(phone) ) {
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
    public void afterTextChanged(Editable editable) {
        // Runs on every edit, keeping the button in step with the field; onCreate also calls it
        // once so a prefilled phone enables Next at once.
        setBtnEnable();

    }
}
