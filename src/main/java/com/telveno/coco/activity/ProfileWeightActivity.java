/*
 * Edits a user's weight in the unit the profile uses. onCreate takes a UserModel parcel from the
 * intent, plus an optional id stored under the ApplicationController page key. initData shows the
 * weight converted to pounds when the unit is "Imperial" and to kilograms otherwise. On the
 * forward action, saveAndExit compares the field with the weight stored at launch, converts pound
 * input, writes it into the model and PUTs the whole model to the profile URL. A {success:true}
 * reply stores the model as the current user only when no id was given, then finishes with
 * RESULT_OK.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.EditTextUtil;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

public class ProfileWeightActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {

    private static final String TAG = "WeightActivity";
    private EditText etWeight;
    /**
     * Copied from the model in onCreate. Only the exact value "Imperial" selects pounds; any other
     * value, including null or empty, selects kilograms.
     */
    public String unit = "";
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private TextView tvWeight;
    private UserModel userModel;
    /**
     * The raw weight from the model at launch. saveAndExit uses it to finish without a request
     * when the text equals it.
     */
    private String savedWeight;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileWeightActivity.class);
    }

    /**
     * The model is put as a Parcelable extra, which matches getParcelableExtra in onCreate. This
     * is the overload that supplies the UserModel onCreate reads.
     */
    public static Intent createIntent(Context context, UserModel u, String Id) {
        return new Intent(context, ProfileWeightActivity.class).putExtra(INTENT_VALUE, u)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), Id);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_weight);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        userModel = getIntent().getParcelableExtra(INTENT_VALUE);
        // The model is read straight away, so the screen expects a UserModel under INTENT_VALUE.
        savedWeight = userModel.getWeight();
        unit = userModel.getUnit();
        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {
        etWeight = findView(R.id.et_weight);
        tvWeight = findView(R.id.tv_unit_weight);

    }

    @Override
    public void initData() {
        String weight = userModel.getWeight();
        if (!TextUtils.isEmpty(unit) && unit.equals("Imperial")) {
            tvWeight.setText(getString(R.string.unit_weight));
            etWeight.setText(ToolUtil.formatWeighttolb(weight));
            etWeight.setSelection(StringUtil.getLength(etWeight, true));
        } else {
            tvWeight.setText(getString(R.string.unit_weight_kg));
            etWeight.setText(ToolUtil.formatWeightKgToKg(weight));
            etWeight.setSelection(StringUtil.getLength(etWeight, true));

        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String response, Exception error) {
        // Loading is hidden first, whatever the outcome. A null response is reported as
        // save_failed.
        hideLoading();
        if (response == null) {
            showShortToast(R.string.save_failed);
            return;
        }
        // Success is matched by exact text, and only the profile request code is acted on.
        if (response.equals("{success:true}")) {
            if (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) {// put profile
                // When an id was passed, the edit is for that id, so the locally stored current
                // user is left unchanged.
                if (TextUtils.isEmpty(careeId)) {
                    ApplicationController.getInstance().saveCurrentUser(userModel);
                }
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Any other body is parsed as JSON. Code 100000 clears the user and sends the user to
            // login. Other coded errors go to showHttpErrorInfo. A parse failure toasts
            // request_failed.
            try {
                JSONObject params = JSON.parseObject(response);
                Integer errorCode = params.getInteger("errorCode");
                String description = params.getString("description");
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
                if (errorCode != null & description != null) {
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode, context);
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
                showShortToast(R.string.request_failed);
                Log.e(TAG, "onHttpResponse pase JSON error. Request MyApplicationCode=>" + requestCode);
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
        saveAndExit();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDragBottom(boolean isTop) {
    }

    @Override
    public void finish() {
        super.finish();
        EditTextUtil.hideKeyboard(this.context, etWeight);
    }

    // first check if anything changed.
    // 1.save in model
    private void saveAndExit() {
        String weight = StringUtil.getTrimedString(etWeight);
        LogUtil.getInstance().d("before saving weight:" + weight);
        // The comparison uses the trimmed text as typed against the raw stored weight, before any
        // unit conversion.
        if (weight.equals(savedWeight)) {
            finish();
        } else {
            // Empty input shows a toast and keeps the screen open, with no request sent.
            if (weight.equals("")) {
                showShortToast(getString(R.string.tips_height_is_empty));
                return;
            } else {
                if (!TextUtils.isEmpty(unit) && unit.equals("Imperial")) {
                    // Imperial input is converted with ToolUtil.formatWeighttokgNoFormat before it
                    // is put in the model. Metric input is stored as typed.
                    weight = ToolUtil.formatWeighttokgNoFormat(weight);
                }
                LogUtil.getInstance().d("after saving weight:" + weight);
                userModel.setWeight(weight);
                String uId = ApplicationController.getInstance().getCurrentUserId();
                String url = String.format(HttpRequest.URL_USER_PROFILE, uId);
                // As on the phone screen, a given id is appended as "?GiveeId=<id>". Loading is
                // shown after the request is queued, and onHttpResponse hides it.
                String baseUrl = careeId != null ? url + "?GiveeId=" + careeId : url;
                HttpRequest.put(userModel, baseUrl, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
                showLoading();
            }
        }
    }
}
