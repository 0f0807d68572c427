/*
 * Lets the user pick a birthday on a date wheel and saves it to a profile on the server. onCreate
 * reads careeId and a UserModel from the launching intent, shows the stored birthday in the label,
 * and seeds the picker with it. Tapping the row opens the picker, and its selection is written
 * into the label as MM/dd/yyyy. The forward action (saveAndExit) reads the label back and sends a
 * PUT with the edited model. onHttpResponse then either finishes with RESULT_OK or reports the
 * error, and error code 100000 leads to the login screen.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.TimeUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class ProfileBirthdayActivity extends BaseActivity implements OnClickListener, OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {

    public static final String INTENT_KEY = "INTENT_KEY", INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY", RESULT_VALUE = "RESULT_VALUE";
    private TimePickerView pvTime;

    private static final String TAG = "BirthdayActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileBirthdayActivity.class);
    }

    public static Intent createIntent(Context context, String value) {
        return createIntent(context).putExtra(INTENT_VALUE, value);
    }

    /**
     * This is the only overload that puts a UserModel under INTENT_VALUE, which initData requires.
     * careeId goes under the key returned by getPageCareeId, the same key onCreate reads back.
     */
    public static Intent createIntent(Context context, UserModel userModel, String careeId) {
        Intent intent = createIntent(context);
        intent.putExtra(INTENT_VALUE, userModel);
        intent.putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        return intent;
    }

    private LinearLayout llBirthday;
    private TextView tvBirthday;

    private UserModel userModel;
    /**
     * This is a snapshot taken in initData before any edit. saveAndExit compares the label against
     * it to decide whether anything changed.
     */
    private String savedBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_birthday);
        // Read before initData and kept for saveAndExit and onHttpResponse. When it is empty, a
        // successful save also stores the model as the current user.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        llBirthday = findView(R.id.ll_birthday);
        tvBirthday = findView(R.id.tv_height);
    }

    @Override
    public void initData() {
        userModel = getIntent().getParcelableExtra(INTENT_VALUE);
        savedBirthday = userModel.getBirthday();
        tvBirthday.setText(userModel.getBirthday());
        // Seeds the picker so it opens on the stored birthday rather than on the 1945-01-01
        // default.
        initTimePicker(userModel.getBirthday());
    }

    @Override
    public void initEvent() {
        llBirthday.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_birthday) {
            // The picker's selection callback, not this click, updates the label.
            pvTime.show(v);
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        hideLoading();
        // A null body gives nothing to parse, so only a save-failed toast is shown.
        if (resultJson == null) {
            showShortToast(R.string.save_failed);
            return;
        }
        // Success is recognised only by this exact text. Any other body, even valid JSON, is
        // parsed for errorCode and description.
        if (!resultJson.equals("{success:true}")) {
            try {
                JSONObject resultObject = JSON.parseObject(resultJson);
                Integer code = resultObject.getInteger("errorCode");
                String msg = resultObject.getString("description");
                // Error code 100000 clears the stored current user and shows a dialog tagged with
                // request code 100000. The callback checks that tag before opening the login
                // screen and closing this one.
                if (code != null && code == 100000) {
                    hideLoading();
                    ApplicationController.getInstance().saveCurrentUser(null);
                    AlertDialog tokenInvalidDialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                finish();
                            }
                        }
                    });
                    tokenInvalidDialog.show();
                } else if (code != null && msg != null) {
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(code, context);
                }
            } catch (Exception ex) {
                hideLoading();
                ex.printStackTrace();
                showShortToast(R.string.request_failed);
            }
        } else {
            if (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) {
                if (TextUtils.isEmpty(careeId)) {
                    ApplicationController.getInstance().saveCurrentUser(userModel);
                }
                // No extras are attached, so the caller learns only that the save succeeded.
                setResult(RESULT_OK);
                finish();
            }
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

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDragBottom(boolean isBottomStatus) {
    }

    @Override
    public void onForwardClick(View v) {
        saveAndExit();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initTimePicker(String startDate) {
// 时间选择器
        Calendar  rightNow = Calendar.getInstance();
        // The latest selectable date is now, and the start of the range is left unset.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String dateStr = TimeUtil.date2Str(date, "MM/dd/yyyy");
                tvBirthday.setText(dateStr);
               Log.i(TAG, date.toString());
            }
        })
                .setRangDate(null, rightNow)//时间区间
                .setDate(TimeUtil.str2Calendar("1945-01-01"))
                .build();
        // Stored birthdays are parsed as MM/dd/yyyy, the same format onTimeSelect writes, so a
        // saved value round-trips. A null or empty value keeps the 1945-01-01 default.
        if (startDate != null && !startDate.equals("")) {
            pvTime.setDate(TimeUtil.str2Calendar(startDate, "MM/dd/yyyy"));
        }
    }

    private void saveAndExit() {
        // The label, not the picker, holds the value to save.
        String string = StringUtil.getTrimedString(tvBirthday);
        // Compares label text with the birthday loaded at start, both as MM/dd/yyyy, so a new pick
        // of the same day counts as no change.
        if (string.equals(savedBirthday)) {

            showShortToast(getString(R.string.tips_nothing_change));
        } else if (string.equals("")) {
            String birthdayIsEmpty = getString(R.string.tips_birthday_is_empty);
            showShortToast(birthdayIsEmpty);
        } else {
            // The shared model is updated before sending. On success, onHttpResponse stores this
            // same object as the current user.
            userModel.setBirthday(string);
            String userAccountId = ApplicationController.getInstance().getCurrentUserId();
            String url = String.format(HttpRequest.URL_USER_PROFILE, userAccountId);
            // A non-null careeId is sent as a query parameter. For example, careeId "42" appends
            // "?GiveeId=42".
            if (careeId != null) {
                url = url + "?GiveeId=" + careeId;
            }
            HttpRequest.put(userModel, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
            // The indicator stays up until onHttpResponse hides it.
            showLoading();
        }
    }
}
