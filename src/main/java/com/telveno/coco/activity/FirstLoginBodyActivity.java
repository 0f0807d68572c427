/*
 * Collects the user's height and weight during first login, shows them in metric or imperial
 * units, and saves them to the server profile. The unit radio group decides which picker getHeight
 * opens, which dialog getWeight opens, and how onCheckedChanged relabels the stored values. Every
 * choice is written into the shared current UserModel, which next sends with a PUT. A non-null
 * response saves the model locally and opens the contact step. The next button becomes clickable
 * only once both value labels hold text, and verifyInfo rechecks this after every change.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;

import java.util.ArrayList;

public class FirstLoginBodyActivity extends BaseActivity implements OnHttpResponseListener, TopBarView.TopBarListener, RadioGroup.OnCheckedChangeListener {
    private TextView tvHeight,tvWeight,tvNext;
    private RadioGroup radioGroup;
    /**
     * The app-wide current user, fetched in initData; the pickers, the weight dialog and the radio
     * listener all write into this one object, so it must be set before any of them run.
     */
    private UserModel userModel;
    /**
     * Kept in a field so the button callback can read the text the user typed into this dialog.
     */
    private AlertDialog mDialog;
    /**
     * Rebuilt on every getHeight tap, with centimetre or feet/inch wheels depending on the current
     * unit.
     */
    private OptionsPickerView pvHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_body);
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        TopBarView topBarView = findView(R.id.topbar);
        topBarView.setTopBarListener(this);
        tvNext = findView(R.id.btn_next);
        tvHeight = findView(R.id.tv_height_value);
        tvWeight = findView(R.id.tv_weight_value);
        radioGroup = findView(R.id.radios);
        // Registered before initData calls radioGroup.check, so that call also runs
        // onCheckedChanged and relabels any stored values for the chosen unit.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        // Runs before userModel is assigned, which works because verifyInfo reads only the two
        // labels; on a fresh screen both are empty, so next starts unclickable.
        verifyInfo();
        userModel = ApplicationController.getInstance().getCurrentUser();
        // Chinese locales default to metric and others to imperial; userModel is already set here,
        // so the onCheckedChanged triggered by check has a model to read.
        if (Utils.isZh(this)) {
            userModel.setUnit("Metric");;
            radioGroup.check(R.id.rb_metric);
        } else {
            userModel.setUnit("Imperial");
            radioGroup.check(R.id.rb_imperical);
        }

    }
    @Override
    public void subClick() {

    }

    @Override
    public void initEvent() {

    }
    private void verifyInfo(){

        // Either label being empty blocks next; once both are filled, next becomes clickable and
        // gets the active background.
        if (TextUtils.isEmpty(tvWeight.getText().toString()) || TextUtils.isEmpty(tvHeight.getText().toString())){
            tvNext.setClickable(false);
        } else {
            tvNext.setClickable(true);
            tvNext.setBackgroundResource(R.drawable.selector_btn_send_invitation);
        }
    }
    public void next(View view) {
        // URL_USER_PROFILE is a format string filled with the current user id, and the reply comes
        // back to onHttpResponse.
        String url = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
        HttpRequest.put(userModel, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        showLoading();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        LogUtil.getInstance().d("resultJson = " + resultJson);
        hideLoading();
        // Only a null body counts as failure; any returned text makes the edited model replace the
        // locally saved user.
        if (resultJson != null){
            ApplicationController.getInstance().saveCurrentUser(userModel);
            // Request code 1 pairs with onActivityResult, which closes this screen when the
            // contact step reports RESULT_OK.
            toActivity(FirstLoginAddContactActivity.createIntent(this), 1);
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
        // Skip path: after the user confirms, it opens the contact step without sending the
        // profile.
        new AlertDialog(FirstLoginBodyActivity.this, "", getString(R.string.guide_1), true, 1, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int whichButton, boolean isPositive) {

                if (isPositive) {
                    toActivity(FirstLoginAddContactActivity.createIntent(FirstLoginBodyActivity.this), 1);
                }
            }

        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success back through the chain of first-login screens so each one finishes in
        // turn.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void getHeight(View view) {
        // Any non-empty unit other than Imperial gets a single centimetre wheel; an empty unit or
        // Imperial gets feet and inch wheels.
        if (!TextUtils.isEmpty(userModel.getUnit()) && !userModel.getUnit().equals("Imperial")) {//cm
            ArrayList<String> list = new ArrayList<>();
            // 200 entries from 100 to 299 cm, so index 70 preselects 170.
            for (int i=100;i<300;i++){
                list.add(i+"");
            }
            initTimePicker2(list,70);
        } else {
            ArrayList<String> list1 = new ArrayList<>();
            // Feet run from 0 to 8 and inches from 0 to 11, and the preselection 5, 4 shows 5 ft 4
            // in.
            for (int i = 0; i < 9; i++) {
                list1.add(i + " ");
            }
            ArrayList<String> list2 = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                list2.add(i + " ");
            }
            initTimePicker(list1,list2,5,4);
        }


    }
    public void getWeight(View view) {
        String title;
        String preset;
        // The unit picks both the dialog title unit and the preset value: 170 for pounds, 60 for
        // kilograms.
        if (!TextUtils.isEmpty(userModel.getUnit()) && userModel.getUnit().equals("Imperial")) {
            title = getResources().getString(R.string.label_weight) + "(" + getString(R.string.unit_weight) + ")";
            preset = "170";
        } else {
            title = getResources().getString(R.string.label_weight) + "(" + getString(R.string.unit_weight_kg) + ")";
            preset = "60";
        }
        mDialog = new AlertDialog(context, title,preset, true, true, 1, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int whichButton, boolean isPositive) {
                if (isPositive) {
                    if (mDialog.getmEditText() != null) {
                        // Spaces are removed before parsing, so "6 0" is read as 60.
                        String weightString = mDialog.getmEditText().getText().toString().replaceAll(" ", "").trim();

                        if (TextUtils.isEmpty(weightString)) {
                            showShortToast(getString(R.string.tips_height_is_empty));
                            return;
                        }
                        float weight = Float.parseFloat(weightString);
                        // Imperial input must lie between 11 and 1322 and metric between 5 and
                        // 600; an out-of-range value only shows a toast and leaves the model and
                        // label unchanged.
                        if (!TextUtils.isEmpty(userModel.getUnit())&(userModel.getUnit().equals("Imperial"))) {
                            if (weight < 11 || weight > 1322) {
                                showToast(getString(R.string.tips_weight_goal_lb));
                                return;
                            }
                            tvWeight.setText(weightString + " " + getString(R.string.unit_weight));
                            // The label keeps the typed pounds, while the model receives the value
                            // returned by ToolUtil.formatWeighttokgNoFormat.
                            weightString = ToolUtil.formatWeighttokgNoFormat(weightString);

                        } else {
                            if (weight < 5 || weight > 600) {
                                showToast(getString(R.string.tips_weight_goal_kg));
                                return;
                            }
                            tvWeight.setText(weightString + " " + getString(R.string.unit_weight_kg));
                        }
                        LogUtil.getInstance().d("after saving weight:" + weightString);
                        userModel.setWeight(weightString);
                        verifyInfo();

                    }
                }
            }
        });
        mDialog.show();
        mDialog.getmEditText().setFilters(Utils.getNumberFilter());
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Switching units only relabels: the model keeps the centimetre height and the weight set
        // in getWeight, and only its unit changes.
        String strHeight = userModel.getHeight();
        String strWeight = userModel.getWeight();
        if (i == R.id.rb_metric) {
            userModel.setUnit("Metric");
            if (!TextUtils.isEmpty(strHeight)){
                tvHeight.setText(strHeight + " " + getString(R.string.unit_CM));
            }
            if (!TextUtils.isEmpty(strWeight)){
                float weight = Float.parseFloat(strWeight);
                // Shows one decimal place, so a stored "60" appears as 60.0 followed by the kg
                // unit.
                tvWeight.setText(String.format("%.1f %s", weight, getString(R.string.unit_weight_kg)));
            }
        } else {
            userModel.setUnit("Imperial");
            if (!TextUtils.isEmpty(strHeight)){
                double dHeight = Double.parseDouble(strHeight);
                tvHeight.setText(ToolUtil.smartFtIn(dHeight,this));
            }
            if (!TextUtils.isEmpty(strWeight)){
                // The converted text goes to the local variable for display only; the model's
                // weight is not touched.
                strWeight = ToolUtil.formatWeighttolb(strWeight);
                tvWeight.setText(strWeight + " " + getString(R.string.unit_weight));
            }
        }
        verifyInfo();
    }

    private void initTimePicker(ArrayList<String> options1Item, ArrayList<String> options2Item, int a,int b) {//选项选择器
        pvHeight= new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                Double heights = (options1*30.48+options2*2.54);
                // The line above converts the wheels to centimetres, with 30.48 per foot and 2.54
                // per inch, so 5 ft 4 in gives 152.4 + 10.16, about 162.56, stored as a decimal
                // string.
                userModel.setHeight(String.valueOf(heights));
                String heightsti= ToolUtil.smartFtIn(heights, context);
                tvHeight.setText(heightsti);
                verifyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {

                    }
                })
                .setLabels(getResources().getString(R.string.unit_ft),getResources().getString(R.string.unit_in), null)
                .build();
        pvHeight.setSelectOptions(a,b);
        // setNPicker gives unlinked wheels, so every foot value offers the same 0 to 11 inches.
        pvHeight.setNPicker(options1Item, options2Item, null);
        pvHeight.show();
    }
    private void initTimePicker2(ArrayList<String> optionscm,int a) {//选项选择器
        pvHeight= new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                tvHeight.setText(optionscm.get(options1)+" " + getString(R.string.unit_CM));
                // Metric stores the chosen list entry itself, for example "170", with no
                // conversion.
                userModel.setHeight(optionscm.get(options1));
                verifyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {

                    }
                })
                .setLabels(getResources().getString(R.string.unit_CM), null, null)
                .build();
        pvHeight.setSelectOptions(a);
        pvHeight.setNPicker(optionscm, null, null);
        pvHeight.show();
    }
}
