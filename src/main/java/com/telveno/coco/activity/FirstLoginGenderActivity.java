/*
 * Asks for gender and birth date during first login, writes both into the shared current
 * UserModel, and sends that model with a PUT to the profile endpoint when next is tapped. Tapping
 * a gender icon sets sex, and picking a date sets dateSelected; verifyInfo enables next only when
 * sex is no longer -1 and a date has been picked. A non-null response saves the user locally and
 * opens the body screen, and a RESULT_OK coming back from there closes this screen as well.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;

import java.util.Calendar;
import java.util.Date;

public class FirstLoginGenderActivity extends BaseActivity implements OnHttpResponseListener, TopBarView.TopBarListener {

    private ImageView ivMale;
    private ImageView ivFemale;
    private TextView tvBirthday;
    private TextView tvNext;
    /**
     * Stays -1 until a gender icon is tapped, then becomes 0 for female or 1 for male; verifyInfo
     * reads it only for the -1 check.
     */
    private int sex = -1;
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_gender);
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {

        TopBarView topBarView = findView(R.id.topbar);
        topBarView.setTopBarListener(this);

        ivMale = findView(R.id.iv_male);
        ivFemale = findView(R.id.iv_female);
        tvBirthday = findView(R.id.tv_height);
        tvNext = findView(R.id.btn_next);
    }

    @Override
    public void initData() {
        // Built with null, so no earlier birthday is preloaded; the picker and verifyInfo run
        // before userModel is set, which works because userModel is touched only when the user
        // makes a choice.
        initTimePicker(null);
        verifyInfo();
        userModel = ApplicationController.getInstance().getCurrentUser();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void subClick() {

    }

    private TimePickerView pvTime;//选择出生日期
    /**
     * Set only by the picker callback; verifyInfo uses it instead of the label text.
     */
    private boolean dateSelected;

    private void initTimePicker(String currentValue) {

        Calendar now = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        // endDate becomes the date the picker first shows, 60 years before today, while the
        // allowed range runs from 1 January 1900 (month 0 is January) to now.
        endDate.set(now.get(Calendar.YEAR)-60, now.get(Calendar.MONTH), now.get(Calendar.DATE));
        startDate.set(1900, 0, 1);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The same MM/dd/yyyy text is stored on the model and shown on the label.
                String time = TimeUtil.date2Str(date, "MM/dd/yyyy") ;
                userModel.setBirthday(time);
                tvBirthday.setText(time);
                dateSelected = true;
                verifyInfo();
            }
        }).setRangDate(startDate, now).setDate(endDate).build();
        // Only a non-empty earlier value moves the wheels, and it is parsed with the same pattern
        // used when saving.
        if (currentValue != null && !currentValue.equals("")) {
            pvTime.setDate(TimeUtil.str2Calendar(currentValue, "MM/dd/yyyy"));
        }
    }

    public void female(View view) {
        ivFemale.setImageResource(R.mipmap.login_icon_female_checked);
        ivMale.setImageResource(R.mipmap.login_icon_male_nor);
        sex = 0;
        userModel.setGender("Female");
        verifyInfo();

    }

    public void male(View view) {
        ivFemale.setImageResource(R.mipmap.login_icon_female_nor);
        ivMale.setImageResource(R.mipmap.login_icon_male_checked);
        sex = 1;
        userModel.setGender("Male");
        verifyInfo();
    }

    public void getDate(View view) {
        pvTime.show(view);
    }

    private void verifyInfo(){

        if (sex == -1 || !dateSelected){
            tvNext.setClickable(false);
        } else {
            tvNext.setClickable(true);
            tvNext.setBackgroundResource(R.drawable.selector_btn_send_invitation);
        }
    }
    public void next(View view) {
        String url = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
        HttpRequest.put(userModel, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        showLoading();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        LogUtil.getInstance().d("resultJson = " + resultJson);

        hideLoading();
        // Any non-null body is treated as saved; only null shows the failure toast.
        if (resultJson != null){
            ApplicationController.getInstance().saveCurrentUser(userModel);
            toActivity(new Intent(this, FirstLoginBodyActivity.class), 1);
        } else {
            showShortToast(R.string.save_failed);
        }
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // Skip path: after the user confirms, it opens the body screen without sending gender or
        // birthday.
        new AlertDialog(FirstLoginGenderActivity.this, "", getString(R.string.guide_1), true, 1, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int whichButton, boolean isPositive) {

                if (isPositive) {
                    toActivity(new Intent(FirstLoginGenderActivity.this, FirstLoginBodyActivity.class), 1);
                }
            }

        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success back so the whole chain of first-login screens closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


}
