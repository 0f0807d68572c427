/*
 * Shows the medical-conditions answer read-only: whether the person has medical conditions and, if
 * so, which ones. A JSON string extra is parsed into MedicalConditions in initData.
 * renderConditions turns its condition codes into localized text for the conditions view. No data
 * is sent or returned, and the listener callbacks do nothing.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MedicalConditions;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.util.JSON;

/**
 * 查看问卷信息-是否患有某些疾病
 */
public class ProfileMedicalReadActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    private static final String TAG = "ProfileMedicalRead";

    private TextView tvAnswer;
    private LinearLayout llYes;
    private TextView tvConditions;

    public static Intent createIntent(Context context){
        return new Intent(context, ProfileMedicalReadActivity.class);
    }

    public static Intent createIntent(Context context, String value){
        return new Intent(context, ProfileMedicalReadActivity.class).putExtra(INTENT_VALUE, value);
    }

    /**
     * value is the conditions JSON that initData parses; the caree id goes under the
     * ApplicationController page key.
     */
    public static Intent createIntent(Context context, String value, String careeId){
        return new Intent(context, ProfileMedicalReadActivity.class).putExtra(INTENT_VALUE, value).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_medical_read);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvAnswer = findView(R.id.tv_medical_answer);
        tvConditions = findView(R.id.tv_medical_conditions);
        llYes = findView(R.id.ll_medical_yes);
    }

    @Override
    public void initData() {
        MedicalConditions value = JSON.parseObject(getIntent().getStringExtra(INTENT_VALUE), MedicalConditions.class);
        // Yes is shown only when onMedical is explicitly true; a null model or a null flag reads
        // as no and hides the conditions block.
        if(value != null && value.getOnMedical() != null && value.getOnMedical()){
            tvAnswer.setText(R.string.value_yes);
            llYes.setVisibility(View.VISIBLE);
            // The free-text other answer is passed along so that an OTHER code can be rendered
            // with it.
            tvConditions.setText(renderConditions(value.getConditions(), value.getOther()));
        }else{
            tvAnswer.setText(R.string.value_no);
            llYes.setVisibility(View.GONE);
        }
    }

    /**
     * Joins one line per condition code, in array order, using the localized option string for
     * each known code; a null array gives an empty string. For example, ["DIABETES", "OTHER"] with
     * other "gout" becomes the diabetes option text, a newline, then gout.
     */
    public String renderConditions(String[] conditions, String other){
        StringBuilder stringBuilder = new StringBuilder();
        if(conditions != null){
            int length = conditions.length;
            for(int i=0; i<length; i++){
                // The separator is added before every entry after the first, so an unrecognised
                // code still adds an empty line.
                if(i > 0){
                    stringBuilder.append("\n");
                }
                String condition = conditions[i];
                // Codes are matched with exact, case-sensitive equals against fourteen fixed
                // labels plus OTHER; there is no default branch.
                if(condition.equals("AORTIC_VALVE_REPLACEMENT")){
                    stringBuilder.append(getString(R.string.option_aortic_valve_replacement));
                }else if(condition.equals("HIGH_BLOOD_PRESSURE")){
                    stringBuilder.append(getString(R.string.option_high_blood_pressure));
                }else if(condition.equals("CHRONIC_OBSTRUCTIVE_PULMONARY_DISEASE")){
                    stringBuilder.append(getString(R.string.option_chronic_obstructive_pulmonary_disease));
                }else if(condition.equals("CONGESTIVE_HEART_FAILURE")){
                    stringBuilder.append(getString(R.string.option_congestive_heart_failure));
                }else if(condition.equals("DEEP_VEIN_THROMBOSIS")){
                    stringBuilder.append(getString(R.string.option_deep_vein_thrombosis));
                }else if(condition.equals("DIABETES")){
                    stringBuilder.append(getString(R.string.option_diabetes));
                }else if(condition.equals("HYPERTENSION")){
                    stringBuilder.append(getString(R.string.option_hypertension));
                }else if(condition.equals("ARTHRITIS")){
                    stringBuilder.append(getString(R.string.option_arthritis));
                }else if(condition.equals("ASTHMA")){
                    stringBuilder.append(getString(R.string.option_asthma));
                }else if(condition.equals("BLINDNESS")){
                    stringBuilder.append(getString(R.string.option_blindness));
                }else if(condition.equals("CANCER")){
                    stringBuilder.append(getString(R.string.option_cancer));
                }else if(condition.equals("CHRONIC_BRONCHITIS")){
                    stringBuilder.append(getString(R.string.option_chronic_bronchitis));
                }else if(condition.equals("CORONARY_HEART_DISEASE")){
                    stringBuilder.append(getString(R.string.option_coronary_heart_disease));
                }else if(condition.equals("DEMENTIA")){
                    stringBuilder.append(getString(R.string.option_dementia));
                }else if(condition.equals("OTHER")){
                    // OTHER shows the user's own text instead of a fixed label; a null other is
                    // appended by StringBuilder as the text null.
                    stringBuilder.append(other);
                }
            }
        }
        return stringBuilder.toString();
    }



    @Override
    public void initEvent() {

    }

    @Override
    public void onDragBottom(boolean isSlideBottom) {

    }

    @Override
    public void onClick(View view) {
        if(ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        switch (view.getId()){

        }
    }

    @Override
    public void onForwardClick(View view) {

    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false so that long clicks are not consumed.
        return false;
    }

    @Override
    public void onHttpResponse(int requestCode, String str, Exception error) {

    }

    @Override
    public void onReturnClick(View view) {
        // Return just closes the screen without setting a result.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
