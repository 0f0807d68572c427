/*
 * Shows an agree and a disagree button. The choice is recorded only through DataManager: agreeing
 * saves a value before the screen closes. Disagreeing, the back key and agreeing all finish the
 * same way.
 */
package com.telveno.coco.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;
import com.telveno.library.base.BaseActivity;

/**
 * Terms screen that LoginActivity opens (request code 100) while DataManager.getAgree() is empty.
 * Agreeing stores the agreement; both answers return RESULT_OK, so LoginActivity closes itself
 * when it finds the agreement still empty.
 */
public class AgressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The value kept by DataManager once the user has agreed; any non-empty value counts.
     */
    public static final String AGREE = "agree";

    private Button btnAgree;
    private Button btnDisagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agress);
        // initData runs between the two steps; the views must be found before initEvent attaches
        // listeners to them.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        btnAgree = findView(R.id.btn_agress_agree);
        btnDisagree = findView(R.id.btn_agress_disagree);
    }

    @Override
    public void initEvent() {
        btnAgree.setOnClickListener(this);
        btnDisagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_agress_agree) {
            // The value is saved before finishing, so the caller can read it as soon as the result
            // arrives.
            DataManager.getInstance().saveAgree(AGREE);
            answer();
        } else if (id == R.id.btn_agress_disagree) {
            answer();
        }
    }

    /**
     * Leaving with the back key counts as not agreeing.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; answer finishes the screen itself with the same
        // result.
        answer();
    }

    private void answer() {
        // The result code is the same for every answer, so only the stored value tells the caller
        // what was chosen.
        setResult(RESULT_OK);
        finish();
    }
}
