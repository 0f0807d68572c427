/*
 * Screen for entering and confirming a new password after a forgotten-password flow, with toggles
 * that reveal or mask each field. onCreate inflates the layout, then initView binds the widgets,
 * then initEvent wires them. initView must run first or the listeners would be attached to null
 * fields. The activity itself handles every click and text change: the return control closes the
 * screen, each eye icon switches its own field, and the save button and text callbacks do nothing.
 */
package com.telveno.coco.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

public class ForgotPasswordResetActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	public TextView tvBack; // 返回
	public Button btSave;
	public EditText etPassword;
	public EditText etConfirmPassword;
	public ImageView ivShowConfirm;
	public ImageView ivShowNew;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_resetpassword);
        initView();
        initEvent();
    }

	@Override
	public void initView() {
		tvBack = findView(R.id.ibTopbarReturn);
		btSave = findView(R.id.btnSave);
		etPassword = findView(R.id.et_newPassword);
		etConfirmPassword = findView(R.id.et_confirmPassword);
		ivShowConfirm = findView(R.id.ivShow_confirmPassword);
		ivShowNew = findView(R.id.ivShow_newPassword);
	}

	@Override
	public void initEvent() {
		tvBack.setOnClickListener(this);
		btSave.setOnClickListener(this);
		etPassword.addTextChangedListener(this);
		etConfirmPassword.addTextChangedListener(this);
		ivShowNew.setOnClickListener(this);
		ivShowConfirm.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibTopbarReturn) {
			finish();
		} else if (id == R.id.btnSave) {
			// no action
		} else if (id == R.id.ivShow_newPassword) {
			setPasswordVisible(etPassword, ivShowNew);
		} else if (id == R.id.ivShow_confirmPassword) {
			setPasswordVisible(etConfirmPassword, ivShowConfirm);
		}
		
	}

	/**
	 * Flips one field between masked and visible input and swaps the paired icon to match. Any
	 * input type other than exactly text|password gets masked, including the visible-password type
	 * this method sets. Only the exact masked type is switched to visible.
	 */
	private void setPasswordVisible(EditText et, ImageView iv) {
		int type = et.getInputType();
		if (type != (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
				&& type != (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
			et.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
			iv.setImageResource(R.mipmap.icon_pass_on);/* icon图标更新 */
		} else {
			et.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			iv.setImageResource(R.mipmap.icon_pass_off);/* icon图标更新 */
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
