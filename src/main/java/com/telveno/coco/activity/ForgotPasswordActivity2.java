/*
 * A chooser screen for password recovery: the phone panel opens ForgotPassworPhoneActivity, the
 * email panel opens ForgotPasswordEmailActivity, and the back label closes it.
 */
package com.telveno.coco.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

public class ForgotPasswordActivity2 extends BaseActivity implements View.OnClickListener {
    public TextView tvBack ;
    public LinearLayout lyPhone ;
    public LinearLayout lyEmail ;
      @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword2);
        initView();
        initData();
    }

    @Override
    public void initView() {
        tvBack = findView(R.id.tv_back);
        lyPhone = findView(R.id.ly_phone);
        lyEmail = findView(R.id.ly_email);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // Listeners are wired here because onCreate calls initData but never initEvent.
        tvBack.setOnClickListener(this);
        lyEmail.setOnClickListener(this);
        lyPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
         int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.ly_phone) {
            // No finish call follows, so back from either recovery page returns to this chooser.
            startActivity(new Intent(ForgotPasswordActivity2.this, ForgotPassworPhoneActivity.class));
        } else if (id == R.id.ly_email) {
            startActivity(new Intent(ForgotPasswordActivity2.this, ForgotPasswordEmailActivity.class));
        }
    }
}
