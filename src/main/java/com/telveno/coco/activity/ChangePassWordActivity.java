/*
 * Lets the user change a password by sending the old and new values in a PUT request. When a
 * careeId is supplied, the change is tied to that family member. onCreate reads the "type" and
 * "careeId" extras, and then initView and initEvent wire up the fields, eye icons and save button.
 * Typing in any field re-evaluates whether Save is enabled. Pressing Save validates the input
 * locally and sends request code 12, whose reply is handled in onHttpResponse. When type is
 * "first", the back button is hidden and onBackPressed does nothing.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ChangePassWordActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher, OnHttpResponseListener {

    public EditText etOldPassword, etNewpassword, etConfirmpassword;
    public ImageButton ivBack;
    public ImageView ivOldpassword, ivNewPassword, ivConfirmpassword;
    public Button btSave;
    public String type;
    public String careeId;

    public static Intent createIntent(Context context, String type) {
        return new Intent(context, ChangePassWordActivity.class).putExtra("type", type);
    }

    /**
     * In the other createIntent variant careeId stays null, and setPassword then sends no GiveeId
     * parameter.
     */
    public static Intent createIntent(Context context, String careeId, String type) {
        Intent intent = new Intent(context, ChangePassWordActivity.class);
        intent.putExtra("careeId", careeId);
        intent.putExtra("type", type);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        type = getIntent().getStringExtra("type");
        careeId = getIntent().getStringExtra("careeId");
        initView();
        initEvent();
    }


    @Override
    public void initView() {
        ivBack = findView(R.id.ibTopbarReturn);
        etOldPassword = findView(R.id.et_oldPassword);
        etNewpassword = findView(R.id.et_newPassword);
        etConfirmpassword = findView(R.id.et_confirmPassword);
        ivOldpassword = findView(R.id.ivShow_oldPassword);
        ivNewPassword = findView(R.id.ivShow_newPassword);
        ivConfirmpassword = findView(R.id.ivShow_confirmPassword);
        btSave = findView(R.id.btnSave);

        etConfirmpassword.setTypeface(Typeface.SANS_SERIF);
        etNewpassword.setTypeface(Typeface.SANS_SERIF);
        etOldPassword.setTypeface(Typeface.SANS_SERIF);
        // type must be set, because equals is called on it without a null check. Both createIntent
        // methods put it.
        if (type.equals("first")) {
            ivBack.setVisibility(View.GONE);
        }
    }


    @Override
    public void initData() {

    }


    @Override
    public void initEvent() {
        btSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivConfirmpassword.setOnClickListener(this);
        ivNewPassword.setOnClickListener(this);
        ivOldpassword.setOnClickListener(this);

        etConfirmpassword.addTextChangedListener(this);
        etNewpassword.addTextChangedListener(this);
        etOldPassword.addTextChangedListener(this);
        // Drops an insertion whose text is exactly one space. Pasted text that contains spaces
        // still gets through, which is why onClick strips spaces again. The old-password field
        // gets no filter.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ") || source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        etConfirmpassword.setFilters(new InputFilter[]{filter});
        etNewpassword.setFilters(new InputFilter[]{filter});
    }


    @Override
    public void onClick(View v) {
        // When ToolUtil.avoidRepeatClick returns true, the click is ignored, so a fast double tap
        // cannot send two requests.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ibTopbarReturn) {
            finish();
        } else if (id == R.id.ivShow_confirmPassword) {
            setPasswordVisible(etConfirmpassword, ivConfirmpassword);
        } else if (id == R.id.ivShow_oldPassword) {
            setPasswordVisible(etOldPassword, ivOldpassword);
        } else if (id == R.id.ivShow_newPassword) {
            setPasswordVisible(etNewpassword, ivNewPassword);
        } else if (id == R.id.btnSave) {
            // Worked example: " ab c123 " is trimmed and stripped to "abc123", which has length 6
            // and passes the minimum.
            String newpassword = etNewpassword.getText().toString().trim().replaceAll(" ", "");
            String confimpassword = etConfirmpassword.getText().toString().trim().replaceAll(" ", "");
            String oldpassword = etOldPassword.getText().toString().trim().replaceAll(" ", "");
            // The match check runs before the length check, so a short but mismatched pair only
            // shows the mismatch tip.
            if (!newpassword.equals(confimpassword)) {
                showShortToast(getString(R.string.tips_password_not_match));
                return;
            } else if (newpassword.length() < 6 || oldpassword.length() < 6) {
                showShortToast(getString(R.string.tips_password_less_characters));
                return;
            }
            showLoading();
            setPassword(oldpassword, newpassword);
        }
    }


    @Override
    public void onBackPressed() {
        // On the first-time screen the back key does nothing, so the user cannot skip setting a
        // password this way.
        if (type.equals("first")) {
            return;
        } else {
            finish();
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
        setLoginBtnEnable();
    }


    private void setLoginBtnEnable() {
        String passwordOld = etOldPassword.getText().toString();
        String passwordNew = etNewpassword.getText().toString();
        String visitor = etConfirmpassword.getText().toString();
        // Tests the raw text, so a field holding only spaces still enables Save. onClick then
        // strips those spaces and rejects the result with the length tip.
        if (TextUtils.isEmpty(passwordOld) || TextUtils.isEmpty(passwordNew) || TextUtils.isEmpty(visitor)) {
            btSave.setEnabled(false);
        } else {
            btSave.setEnabled(true);
        }
    }


    /**
     * 设置密码输入框是否可见。
     *
     * @param editText (EditText) 密码输入框。
     * @param iv_Sw    (ImageView) 是否可见图标。
     */
    private void setPasswordVisible(EditText editText, ImageView iv_Sw) {
        int i = editText.getInputType();
        // A field in plain password mode becomes visible and gets the "off" icon. Any other input
        // type, visible included, is switched back to hidden with the "on" icon.
        if (i == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
                i == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // 可见
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 可见
            iv_Sw.setImageResource(R.mipmap.icon_pass_off);

        } else {
            // 不可见
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv_Sw.setImageResource(R.mipmap.icon_pass_on);

        }
    }


    private void setPassword(String old, String new1) {
        Map<String, String> params = new HashMap<>();
        params.put("OldPassword", old);
        params.put("Password", new1);
        // The path contains the logged-in user's id. GiveeId is added as the only query parameter
        // when a member id was passed in.
        String url = String.format(HttpRequest.URL_PASSWORD_CHANGE, ApplicationController.getInstance().getCurrentUserId());
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }
        // Request code 12 is the one onHttpResponse checks before showing the success dialog.
        HttpRequest.put(params, url, 12, this);
        showLoading();
    }


    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        // Only the exact reply text "{success:true}" counts as success. Anything else is parsed as
        // an error JSON object with errorCode and description.
        if (!"{success:true}".equals(result)) {
            try {
                JSONObject errorJson = JSON.parseObject(result);
                Integer errorCode = errorJson.getInteger("errorCode");
                String description = errorJson.getString("description");
                // token失效
                if (null != errorCode && errorCode == 100000) {
                    hideLoading();
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false,
                            new AlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(int dialogId, boolean checked) {
                                    if (dialogId == 100000) {
                                        intent = LoginActivity.createIntent(context);
                                        toActivity(intent);
                                        finish();
                                    }
                                }
                            }).show();
                    return;
                }
                // Other errors are shown only when both errorCode and description are present,
                // through HttpRequest.showHttpErrorInfo.
                if (null != errorCode && description != null) {
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode, context);
                    return;
                }
            } catch (Exception e) {
                // Reached when the reply cannot be parsed as JSON or reading its fields throws. A
                // generic request-failed toast is shown.
                hideLoading();
                e.printStackTrace();
                showShortToast(R.string.request_failed);
                Log.e("changepassword", "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            }
        } else {
            if (requestCode == 12) {
                if (result == null) {
                    // 修改失败
                    showShortToast(R.string.save_failed);
                    return;
                } else {
                    // 修改成功
                    new AlertDialog(context, null, getString(R.string.the_password_save),
                            false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int dialogId, boolean checked) {
                            if (dialogId == 100000) {
                                // The password-change flag in DataManager is cleared only for the
                                // user's own password, not for a member's.
                                if (TextUtils.isEmpty(careeId)) {
                                    DataManager.getInstance().savechangePassword(false);
                                }
                                finish();
                            }
                        }
                    }).show();

                }
            }

        }
    }
}
