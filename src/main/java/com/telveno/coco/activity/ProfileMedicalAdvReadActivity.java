/*
 * Shows the advanced medical directives read-only: the DNR answer as yes or no, and the health
 * care proxies as a list. The directives arrive as a JSON string extra and are parsed once in
 * initData. Nothing is sent to a server, and the click, drag and HTTP callbacks do nothing here.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.coco.adapter.EmergencyContactAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.AdvMedDirectives;
import com.telveno.coco.model.EmergencyContactModel;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.util.JSON;

import java.util.List;

/**
 * 查看问卷信息-高级医疗设置
 */
public class ProfileMedicalAdvReadActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    private static final String TAG = "ProfileMedicalAdvRead";

    private TextView tvAnswer;
    private ListView lvHealthCare;
    private TextView tvHealthCareNone;

    public static Intent createIntent(Context context){
        return new Intent(context, ProfileMedicalAdvReadActivity.class);
    }

    public static Intent createIntent(Context context, String value){
        return new Intent(context, ProfileMedicalAdvReadActivity.class).putExtra(INTENT_VALUE, value);
    }

    /**
     * value is the directives JSON that initData parses; the caree id goes under the
     * ApplicationController page key, which onCreate reads back.
     */
    public static Intent createIntent(Context context, String value, String careeId){
        return new Intent(context, ProfileMedicalAdvReadActivity.class).putExtra(INTENT_VALUE, value).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_medical_adv_read);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvAnswer = findView(R.id.tv_medical_answer);
        lvHealthCare = findView(R.id.lv_health_care);
        tvHealthCareNone = findView(R.id.tv_health_care_none);
    }

    @Override
    public void initData() {
        AdvMedDirectives advMedDirectives = JSON.parseObject(getIntent().getStringExtra(INTENT_VALUE), AdvMedDirectives.class);
        // A null parse result or a null hasDNR flag reads as no, the same as an explicit false.
        if(advMedDirectives != null && advMedDirectives.getHasDNR() != null && advMedDirectives.getHasDNR()){
            tvAnswer.setText(R.string.value_yes);
        }else{
            tvAnswer.setText(R.string.value_no);
        }
        // Only the proxy details list is read here; a null or empty list hides the ListView and
        // shows the none text instead.
        if(advMedDirectives != null && advMedDirectives.getHealthCareProxyDetails() != null && advMedDirectives.getHealthCareProxyDetails().size() > 0){
            List<EmergencyContactModel> healthCares = advMedDirectives.getHealthCareProxyDetails();
            // Reuses the emergency contact row layout and adapter, marked with the
            // FROM_HEALTH_CARE tag.
            EmergencyContactAdapter healthCareAdapter = new EmergencyContactAdapter(this, R.layout.emergency_contacts_item_view, healthCares, "FROM_HEALTH_CARE");
            lvHealthCare.setVisibility(View.VISIBLE);
            lvHealthCare.setAdapter(healthCareAdapter);
        }else{
            lvHealthCare.setVisibility(View.GONE);
            tvHealthCareNone.setVisibility(View.VISIBLE);
        }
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
        return false;
    }

    @Override
    public void onHttpResponse(int requestCode, String str, Exception error) {

    }

    /**
     * The top bar's return button just closes the screen; no result is set for the caller.
     */
    @Override
    public void onReturnClick(View view) {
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
