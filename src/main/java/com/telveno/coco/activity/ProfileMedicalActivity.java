/*
 * Lets the user view and edit the medical conditions of a UserModel passed in through the intent,
 * then save them to the server. initData maps the model's condition strings onto fifteen condition
 * checkboxes, and a master checkbox shows or hides that list. Tapping a row toggles its checkbox.
 * The forward button runs saveAndExit, which rebuilds a MedicalConditions from the checkboxes,
 * stores it on the same model and sends it with a PUT. onHttpResponse handles errors and the
 * session code; on success it stores the user locally when no caree id was given, then finishes
 * with RESULT_OK.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MedicalConditions;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.EditTextUtil;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileMedicalActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        OnBottomDragListener, OnHttpResponseListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Extra key under which createIntent stores its value; initData reads the UserModel back from
     * INTENT_VALUE as a Parcelable.
     */
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private static final String TAG = "ProfileMedicalActivity";

    /**
     * Model read in initData; saveAndExit writes the new conditions into this same instance before
     * sending it, and onHttpResponse may store it as the current user.
     */
    private UserModel userModel;
    private EditText etOther;

    /**
     * Clickable rows; onClick maps each row id to the checkbox of the same number, so a tap
     * anywhere on a row toggles that box.
     */
    private LinearLayout llItem1, llItem2, llItem3, llItem4, llItem5, llItem6, llItem7, llItem8, llItem9,
            llItem10, llItem11, llItem12, llItem13, llItem14, llItemOther;
    //llYes 如果选择了有病症，其他选项就展现，否则隐藏
    private LinearLayout llYes;
    /**
     * cb1 to cb14 and cbOther each stand for one fixed condition string, used in both initData and
     * getCheckedValues; the two mappings must use the same string per box so that a load followed
     * by a save gives back the same list. cbMedical is the master switch.
     */
    private CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7, cb8, cb9, cb10,
            cb11, cb12, cb13, cb14, cbOther, cbMedical;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileMedicalActivity.class);
    }

    public static Intent createIntent(Context context, String careeId) {
        return new Intent(context, ProfileMedicalActivity.class)
                .putExtra(INTENT_VALUE, careeId);
    }

    /**
     * The kindred id goes under the key from getPageCareeId(), the same key onCreate reads into
     * careeId; a non-null id adds GiveeId to the save URL.
     */
    public static Intent createIntent(Context context, UserModel checkedUserData, String kindredId) {
        return new Intent(context, ProfileMedicalActivity.class)
                .putExtra(INTENT_VALUE, checkedUserData)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), kindredId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_medical);
        // careeId is null when the extra is absent, and then the save targets the current user
        // only.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        // Views are bound before initData fills them. Listeners are added after, so initData's
        // setChecked on cbMedical does not reach onCheckedChanged, which is why initData sets
        // llYes visibility itself.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etOther = findView(R.id.et_other);

        cb1 = findView(R.id.cb1);
        cb2 = findView(R.id.cb2);
        cb3 = findView(R.id.cb3);
        cb4 = findView(R.id.cb4);
        cb5 = findView(R.id.cb5);
        cb6 = findView(R.id.cb6);
        cb7 = findView(R.id.cb7);
        cb8 = findView(R.id.cb8);
        cb9 = findView(R.id.cb9);
        cb10 = findView(R.id.cb10);
        cb11 = findView(R.id.cb11);
        cb12 = findView(R.id.cb12);
        cb13 = findView(R.id.cb13);
        cb14 = findView(R.id.cb14);
        cbOther = findView(R.id.cb_other);

        llItem1 = findView(R.id.ll_item_1);
        llItem2 = findView(R.id.ll_item_2);
        llItem3 = findView(R.id.ll_item_3);
        llItem4 = findView(R.id.ll_item_4);
        llItem5 = findView(R.id.ll_item_5);
        llItem6 = findView(R.id.ll_item_6);
        llItem7 = findView(R.id.ll_item_7);
        llItem8 = findView(R.id.ll_item_8);
        llItem9 = findView(R.id.ll_item_9);
        llItem10 = findView(R.id.ll_item_10);
        llItem11 = findView(R.id.ll_item_11);
        llItem12 = findView(R.id.ll_item_12);
        llItem13 = findView(R.id.ll_item_13);
        llItem14 = findView(R.id.ll_item_14);
        llItemOther = findView(R.id.ll_item_other);
        llYes = findView(R.id.ll_medical_yes);

        cbMedical = findView(R.id.cb_medical);
        ScrollView scrollView = findView(R.id.scrollView);

        // OnScrollChangeListener needs API 23 (M); on older devices the keyboard stays open while
        // scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Hide keyboard when scrolling.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    AndroidUtil.hideSoftKeyboard(v);
                }
            });
        }

    }

    @Override
    public void initData() {
        // Expects a UserModel under INTENT_VALUE; the next line dereferences it.
        userModel = this.getIntent().getParcelableExtra(INTENT_VALUE);
        MedicalConditions medicalConditions = userModel.getMedicalConditions();
        // getOnMedical returns a Boolean, so it is null-checked before unboxing; null and false
        // both take the no-conditions branch.
        if (medicalConditions != null && medicalConditions.getOnMedical() != null && medicalConditions.getOnMedical()) {
            //当前用户有病症
            cbMedical.setChecked(true);
            llYes.setVisibility(View.VISIBLE);
            if (medicalConditions.getConditions() != null && medicalConditions.getConditions().length > 0) {
                for (int i = 0; i < medicalConditions.getConditions().length; i++) {
                    // Each stored string is compared with every known name. Unknown strings check
                    // nothing, and a duplicate just checks the same box again. Only "OTHER" also
                    // restores the free text from getOther().
                    String cnd = medicalConditions.getConditions()[i];
                    if (cnd.equals("AORTIC_VALVE_REPLACEMENT")) {
                        cb1.setChecked(true);
                    }
                    if (cnd.equals("HIGH_BLOOD_PRESSURE")) {
                        cb2.setChecked(true);
                    }
                    if (cnd.equals("CHRONIC_OBSTRUCTIVE_PULMONARY_DISEASE")) {
                        cb3.setChecked(true);
                    }
                    if (cnd.equals("CONGESTIVE_HEART_FAILURE")) {
                        cb4.setChecked(true);
                    }
                    if (cnd.equals("DEEP_VEIN_THROMBOSIS")) {
                        cb5.setChecked(true);
                    }
                    if (cnd.equals("DIABETES")) {
                        cb6.setChecked(true);
                    }
                    if (cnd.equals("HYPERTENSION")) {
                        cb7.setChecked(true);
                    }
                    if (cnd.equals("ARTHRITIS")) {
                        cb8.setChecked(true);
                    }
                    if (cnd.equals("ASTHMA")) {
                        cb9.setChecked(true);
                    }
                    if (cnd.equals("BLINDNESS")) {
                        cb10.setChecked(true);
                    }
                    if (cnd.equals("CANCER")) {
                        cb11.setChecked(true);
                    }
                    if (cnd.equals("CHRONIC_BRONCHITIS")) {
                        cb12.setChecked(true);
                    }
                    if (cnd.equals("CORONARY_HEART_DISEASE")) {
                        cb13.setChecked(true);
                    }
                    if (cnd.equals("DEMENTIA")) {
                        cb14.setChecked(true);
                    }
                    if (cnd.equals("OTHER")) {
                        cbOther.setChecked(true);
                        etOther.setText(medicalConditions.getOther());
                    }
                }
            }
        } else {
            //无病症
            cbMedical.setChecked(false);
            llYes.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        etOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Every condition row, including Other, sends its clicks to onClick on this activity.
        llItem1.setOnClickListener(this);
        llItem2.setOnClickListener(this);
        llItem3.setOnClickListener(this);
        llItem4.setOnClickListener(this);
        llItem5.setOnClickListener(this);
        llItem6.setOnClickListener(this);
        llItem7.setOnClickListener(this);
        llItem8.setOnClickListener(this);
        llItem9.setOnClickListener(this);
        llItem10.setOnClickListener(this);
        llItem11.setOnClickListener(this);
        llItem12.setOnClickListener(this);
        llItem13.setOnClickListener(this);
        llItem14.setOnClickListener(this);
        llItemOther.setOnClickListener(this);
        // The master box uses a change listener, so showing and hiding llYes follows its checked
        // state however it changes.
        cbMedical.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ToolUtil treats as repeats are dropped before any toggle.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        // Closes the keyboard that etOther may have opened when another row is tapped.
        AndroidUtil.hideSoftKeyboard(v);
        int id = v.getId();
        if (id == R.id.ll_item_1) {
            cb1.setChecked(!cb1.isChecked());
        } else if (id == R.id.ll_item_2) {
            cb2.setChecked(!cb2.isChecked());
        } else if (id == R.id.ll_item_3) {
            cb3.setChecked(!cb3.isChecked());
        } else if (id == R.id.ll_item_4) {
            cb4.setChecked(!cb4.isChecked());
        } else if (id == R.id.ll_item_5) {
            cb5.setChecked(!cb5.isChecked());
        } else if (id == R.id.ll_item_6) {
            cb6.setChecked(!cb6.isChecked());
        } else if (id == R.id.ll_item_7) {
            cb7.setChecked(!cb7.isChecked());
        } else if (id == R.id.ll_item_8) {
            cb8.setChecked(!cb8.isChecked());
        } else if (id == R.id.ll_item_9) {
            cb9.setChecked(!cb9.isChecked());
        } else if (id == R.id.ll_item_10) {
            cb10.setChecked(!cb10.isChecked());
        } else if (id == R.id.ll_item_11) {
            cb11.setChecked(!cb11.isChecked());
        } else if (id == R.id.ll_item_12) {
            cb12.setChecked(!cb12.isChecked());
        } else if (id == R.id.ll_item_13) {
            cb13.setChecked(!cb13.isChecked());
        } else if (id == R.id.ll_item_14) {
            cb14.setChecked(!cb14.isChecked());
        } else if (id == R.id.ll_item_other) {
            cbOther.setChecked(!cbOther.isChecked());
        } else if (id == R.id.rb_yes) {
            llYes.setVisibility(View.VISIBLE);
        } else if (id == R.id.rb_no) {
            llYes.setVisibility(View.GONE);
        }
    }


    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Pairs with showLoading in saveAndExit; runs first so every return path below leaves the
        // loading view hidden.
        hideLoading();
        // A null body counts as a failed save whatever e holds, and the page stays open for
        // another try.
        if (resultJson == null) {
            showShortToast(R.string.save_failed);
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(resultJson);
            Integer errorCode = jsonObject.getInteger("errorCode");
            String errorMessage = jsonObject.getString("description");
            // Code 100000 is handled as a session validation error. The stored user is cleared,
            // and the dialog's button, reported with request code 100000, opens LoginActivity and
            // closes this page.
            if (errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000,
                        false, new AlertDialog.OnDialogButtonClickListener() {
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

            // With both a code and a description present, the error is shown through HttpRequest
            // and the page stays open. A body lacking either field falls through to the success
            // path below.
            if (errorCode != null & errorMessage != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }


        } catch (Exception ex) {
            hideLoading();
            ex.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }

        if (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) {
            // An empty careeId means the signed-in user's own profile was edited, so the updated
            // model replaces the stored current user. Edits made for a caree leave it unchanged.
            if (TextUtils.isEmpty(careeId)) {
                //如果不是从照护关系点进来的就保存
                ApplicationController.getInstance().saveCurrentUser(userModel);
            }
            // RESULT_OK tells the caller the profile was saved before this page closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The forward button only starts the save; the activity closes later, in onHttpResponse, after
     * a success response.
     */
    @Override
    public void onForwardClick(View v) {
        saveAndExit();
    }

    @Override
    public void finish() {
        // Hides the keyboard for etOther on every exit path, since both onReturnClick and the
        // success response end here.
        super.finish();
        EditTextUtil.hideKeyboard(context, etOther);
    }

    @Override
    public void onDragBottom(boolean isBottom) {

    }

    private void saveAndExit() {
        MedicalConditions medicalConditions = getCheckedValues();
        // With cbMedical checked, at least one condition is required. For example, checked with no
        // boxes gives an empty array, so a toast is shown and no request is sent. With cbMedical
        // unchecked, the model is saved with onMedical false and no conditions.
        if (cbMedical.isChecked() && (medicalConditions.getConditions() == null || medicalConditions.getConditions().length == 0)) {
            //确保至少勾选了一个选项
            showShortToast(getString(R.string.tisp_nothing_checked));
        } else {
            userModel.setMedicalConditions(medicalConditions);
            // URL_USER_PROFILE is formatted with the current user's id; when careeId is set, it is
            // appended as the GiveeId query parameter.
            String httpApi = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
            if (careeId != null) {
                httpApi += "?GiveeId=" + careeId;
            }
            // Loading is shown after the request is queued and hidden again in onHttpResponse.
            HttpRequest.put(userModel, httpApi, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
            showLoading();
        }
    }

    /**
     * Builds a new object from the current checkbox state. Names are added in the fixed order cb1
     * to cbOther, not in click order. For example, cb13 and cb2 checked give
     * ["HIGH_BLOOD_PRESSURE", "CORONARY_HEART_DISEASE"].
     */
    private MedicalConditions getCheckedValues() {
        MedicalConditions medicalConditions = new MedicalConditions();
        List<String> checkeds = new ArrayList<>();

        if (cbMedical.isChecked()) {
            medicalConditions.setOnMedical(true);
            if (cb1.isChecked()) {
                checkeds.add("AORTIC_VALVE_REPLACEMENT");
            }
            if (cb2.isChecked()) {
                checkeds.add("HIGH_BLOOD_PRESSURE");
            }
            if (cb3.isChecked()) {
                checkeds.add("CHRONIC_OBSTRUCTIVE_PULMONARY_DISEASE");
            }
            if (cb4.isChecked()) {
                checkeds.add("CONGESTIVE_HEART_FAILURE");
            }
            if (cb5.isChecked()) {
                checkeds.add("DEEP_VEIN_THROMBOSIS");
            }
            if (cb6.isChecked()) {
                checkeds.add("DIABETES");
            }
            if (cb7.isChecked()) {
                checkeds.add("HYPERTENSION");
            }
            if (cb8.isChecked()) {
                checkeds.add("ARTHRITIS");
            }
            if (cb9.isChecked()) {
                checkeds.add("ASTHMA");
            }
            if (cb10.isChecked()) {
                checkeds.add("BLINDNESS");
            }
            if (cb11.isChecked()) {
                checkeds.add("CANCER");
            }
            if (cb12.isChecked()) {
                checkeds.add("CHRONIC_BRONCHITIS");
            }
            if (cb13.isChecked()) {
                checkeds.add("CORONARY_HEART_DISEASE");
            }
            if (cb14.isChecked()) {
                checkeds.add("DEMENTIA");
            }
            if (cbOther.isChecked()) {
                checkeds.add("OTHER");
                // The Other text is stored only while cbOther is checked; otherwise it stays unset
                // even if etOther holds text.
                medicalConditions.setOther(StringUtil.getTrimedString(etOther));
            }
            // An empty list becomes a zero-length array, which saveAndExit rejects while cbMedical
            // is checked.
            medicalConditions.setConditions(checkeds.toArray(new String[checkeds.size()]));
        } else {
            // Conditions and other text stay unset here, so boxes still checked under the hidden
            // list are not saved.
            medicalConditions.setOnMedical(false);
        }
        return medicalConditions;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking only hides llYes; the child boxes keep their state and reappear as they were
        // if cbMedical is checked again.
        if (buttonView.getId() == R.id.cb_medical) {
            if (isChecked) {
                llYes.setVisibility(View.VISIBLE);
            } else {
                llYes.setVisibility(View.GONE);
            }
        }
    }
}
