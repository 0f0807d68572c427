/*
 * Edits the advanced medical directives of a user profile: a do-not-resuscitate checkbox and a
 * list of health care proxies. The UserModel arrives as a parcelable extra. An optional caree id
 * extra points the screen at another person's profile. The proxy list is edited in
 * HealthCareActivity and comes back through onActivityResult. Going back hands the unsaved choices
 * to the caller as JSON, while the top bar's right button sends the whole UserModel with a PUT and
 * finishes with RESULT_OK once onHttpResponse sees no error.
 */
package com.telveno.coco.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.AdvMedDirectives;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;

/**
 * 编辑问卷信息-高级医疗设置
 */
public class ProfileMedicalAdvActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener
        , CompoundButton.OnCheckedChangeListener, TopBarView.TopBarListener {

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    private static final String TAG = "ProfileMedicalAdvActivity";

    private CheckBox cbDNR;
    private LinearLayout llHealthCare;

    /**
     * Request code passed to toActivity when opening HealthCareActivity; onActivityResult matches
     * it to read the returned proxy array.
     */
    private static final int REQUEST_TO_EDIT_HEALTH_CARE_PROXY = 1;

    /**
     * Current proxy identifiers: taken from the model at start, replaced by the HealthCareActivity
     * result, and null when neither supplies any.
     */
    private String[] healthCareProxy;

    /**
     * Profile received from the caller; saveAndExit writes the new directives into it before
     * sending, so this same object is cached locally after a successful save.
     */
    private UserModel userModel;

    public static Intent createIntent(Context context){
        return new Intent(context, ProfileMedicalAdvActivity.class);
    }

    public static Intent createIntent(Context context, String value){
        return new Intent(context, ProfileMedicalAdvActivity.class).putExtra(INTENT_VALUE, value);
    }

    /**
     * This is the only overload that supplies the UserModel that initData reads from INTENT_VALUE;
     * the caree id is stored under the key supplied by ApplicationController.
     */
    public static Intent createIntent(Context context, UserModel model, String careeId){
        return new Intent(context, ProfileMedicalAdvActivity.class).putExtra(INTENT_VALUE, model).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_medical_adv);
        // Null when the screen is opened for the logged-in user; onClick, saveAndExit and
        // onHttpResponse each branch on it.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        cbDNR = findView(R.id.cb_dnr);
        llHealthCare = findView(R.id.ll_health_care_proxy);
        TopBarView topBarView = findView(R.id.topbar);
        topBarView.setTopBarListener(this);
    }

    @Override
    public void initData() {
        userModel = getIntent().getParcelableExtra(INTENT_VALUE);
        AdvMedDirectives advMedDirectives = userModel.getAdvMedDirectives();
        if(advMedDirectives != null){
            healthCareProxy = advMedDirectives.getHealthCareProxies();
        }
        // A null directives object and a null hasDNR flag both leave the box unchecked.
        if(advMedDirectives != null && advMedDirectives.getHasDNR() != null && advMedDirectives.getHasDNR()){
            cbDNR.setChecked(true);
        }else{
            cbDNR.setChecked(false);
        }
    }

    @Override
    public void initEvent() {
        cbDNR.setOnCheckedChangeListener(this);
        llHealthCare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Drops rapid repeat clicks on the same view, as judged by ToolUtil.
        if(ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        if (view.getId() == R.id.ll_health_care_proxy) {
            // Passing the caree id on makes HealthCareActivity edit the same person's proxies.
            if(this.careeId == null){
                intent = HealthCareActivity.createIntent(context);
            }else {
                intent = HealthCareActivity.createIntent(context, this.careeId);
            }
            toActivity(intent, REQUEST_TO_EDIT_HEALTH_CARE_PROXY, true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.cb_dnr) {

        }
    }

    @Override
    public void onHttpResponse(int requestCode, String str, Exception error) {
        LogUtil.getInstance().d("resultJson = " + str);
        hideLoading();
        // A null body counts as a failed save; an empty string skips parsing and falls through to
        // the success handling below.
        if(str == null){
            showShortToast(R.string.save_failed);
            return;
        }
        if(!TextUtils.isEmpty(str)){
            try {
                JSONObject resultJson = JSON.parseObject(str);
                final Integer errorCode = resultJson.getInteger("errorCode");
                String des = resultJson.getString("description");
                // Error code 100000 means the session is no longer valid: the cached user is
                // cleared, and the dialog button tagged 100000 opens login and closes this screen.
                if (errorCode != null && errorCode == 100000) {
                    hideLoading();
                    ApplicationController.getInstance().saveCurrentUser(null);
                    AlertDialog alertDialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error)
                            , false, 100000
                            , false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int whichButton, boolean isChecked) {
                            switch (whichButton) {
                                //登录失效
                                case 100000: {
                                    intent = LoginActivity.createIntent(context);
                                    toActivity(intent);
                                    finish();
                                }
                                break;
                            }
                        }
                    });
                    alertDialog.show();
                    return;
                } else if (errorCode != null & des != null) {// 请求错误
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode, context);
                    return;
                }
            } catch (final Exception e) {
                hideLoading();
                e.printStackTrace();
                showShortToast(R.string.request_failed);
                Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>"+requestCode);
                return;
            }
        }
        //保存请求回调
        if (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) {
            // Only the logged-in user's own profile is cached locally; a caree's saved profile is
            // not written into the current-user slot.
            if(TextUtils.isEmpty(careeId)) {
                ApplicationController.getInstance().saveCurrentUser(userModel);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onReturnClick(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back(){
        // Back does not save: it returns the unsaved DNR flag and proxy array as a JSON string
        // under RESULT_VALUE, with RESULT_OK.
        String result = com.telveno.library.util.JSON.toJSONString(getCheckedValues());
        intent = new Intent();
        intent.putExtra(RESULT_VALUE, result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_TO_EDIT_HEALTH_CARE_PROXY:
                    Bundle bundle = data.getExtras();
                    // The editor returns proxy ids as a String array under this screen's
                    // RESULT_VALUE key; a cancelled result or another request code leaves the
                    // array unchanged.
                    healthCareProxy = bundle.getStringArray(RESULT_VALUE);
                    break;
            }
        }
    }

    private void saveAndExit() {
        AdvMedDirectives result = getCheckedValues();
        //没有医疗代理人时清空代理人信息
        if (result.getHealthCareProxies() != null && result.getHealthCareProxies().length == 0) {
            // An empty proxy array is sent as null, and the proxy details are cleared with it, so
            // the profile carries no proxy at all.
            result.setHealthCareProxies(null);
            result.setHealthCareProxyDetails(null);
        }
        // A caree's profile is saved through the current user's URL with the GiveeId query.
        String url = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
        // For example, with careeId "c1" the formatted profile URL gets ?GiveeId=c1 appended.
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }
        // The request sends the whole UserModel, so the other profile fields go back as they were
        // received.
        userModel.setAdvMedDirectives(result);
        HttpRequest.put(userModel, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        // onHttpResponse hides this again and handles the REQUEST_CODE_USER_PROFILE result.
        showLoading();
    }

    /**
     * Builds a fresh directives object from the checkbox state and the current proxy array; proxy
     * details are not set on it.
     */
    private AdvMedDirectives getCheckedValues() {
        AdvMedDirectives result = new AdvMedDirectives();

        if (cbDNR.isChecked()) {
            result.setHasDNR(true);
        }else {
            result.setHasDNR(false);
        }

        result.setHealthCareProxies(healthCareProxy);

        return result;
    }


    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // The right top-bar button saves; the left one goes back without saving.
        saveAndExit();
    }

    @Override
    public void subClick() {

    }
}
