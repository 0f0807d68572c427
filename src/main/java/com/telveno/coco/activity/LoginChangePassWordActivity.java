/*
 * Lets a user set a new password, or skip doing so, and reports the server reply in a dialog. Both
 * fields filter out a typed space, and the save button is enabled only when both have text. Saving
 * checks that they match and are at least six characters before sending the password to the
 * change-password URL for the current user. Both setPassword and skip send a PUT with request code
 * 12, and onHttpResponse handles their replies alike. The reply "{success:true}" shows a
 * confirmation that clears the change-password flag, while any other reply is parsed for an error
 * code.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LoginChangePassWordActivity extends BaseActivity implements View.OnClickListener, TextWatcher,OnHttpResponseListener{
	
	public EditText etNewpassword;
	public EditText etConfirmpassword;
	public ImageView ivNewPassword;
	public ImageView ivConfirmpassword;
	public Button btSave; 
	public String type; 
	 public String careeId;
	/**
	 * Both factories put the "type" extra; the second also puts "careeId", which onCreate reads
	 * into the field of that name.
	 */
	public static Intent createIntent(Context context,String type) {
		return new Intent(context,LoginChangePassWordActivity.class).putExtra("type", type);
	}
	public static Intent createIntent(Context context,String careeId,String type) {
		Intent intent = new Intent(context,LoginChangePassWordActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("careeId", careeId);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_changepassword);
		type = getIntent().getStringExtra("type");
		careeId =  getIntent().getStringExtra("careeId");
		initView();
		initEvent();
	}

	@Override
	public void initView() {
		
		this.etNewpassword = findView(R.id.et_newPassword);
		this.etConfirmpassword = findView(R.id.et_confirmPassword);
		this.ivNewPassword = findView(R.id.ivShow_newPassword);
		this.ivConfirmpassword = findView(R.id.ivShow_confirmPassword);
		this.btSave = findView(R.id.btnSave);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initEvent() {
		// Returning "" rejects an insertion whose text is exactly one space, and null keeps any
		// other input as typed, so a pasted "a b" still gets through; the save handler strips
		// spaces again.
		InputFilter inputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.equals(" ") || source.toString().equals(" ")) {
					return "";
				}
				return null;
			}
		};
		btSave.setOnClickListener(this);
		ivConfirmpassword.setOnClickListener(this);
		ivNewPassword.setOnClickListener(this);
		etConfirmpassword.addTextChangedListener(this);
		etNewpassword.addTextChangedListener(this);
		// setFilters replaces any filters the fields already had with this single one.
		etConfirmpassword.setFilters(new InputFilter[]{inputFilter});
		etNewpassword.setFilters(new InputFilter[]{inputFilter});
	}

	@Override
	public void onClick(View v) {
		if(ToolUtil.avoidRepeatClick(v)) return;
		int id = v.getId();
		if (id == R.id.ibTopbarReturn) {
			finish();
		} else if (id == R.id.ivShow_confirmPassword) {
			setPasswordVisible(etConfirmpassword, ivConfirmpassword);
		} else if (id == R.id.ivShow_newPassword) {
			setPasswordVisible(etNewpassword, ivNewPassword);
		} else if (id == R.id.btnSave) {
			// Trims and removes every space, e.g. " ab cd " becomes "abcd", so spaces that got
			// past the filter never reach the server.
			String newpassword = etNewpassword.getText().toString().trim().replaceAll(" ","");
			String confirmpassword = etConfirmpassword.getText().toString().trim().replaceAll(" ","");
			// Mismatch is checked before length, so two different entries always show the mismatch
			// tip; matching entries shorter than six characters, e.g. "abc12", show the length
			// tip.
			if(!newpassword.equals(confirmpassword)){
				showShortToast(getString(R.string.tips_password_not_match));
			}else if(newpassword.length() < 6){
				showShortToast(getString(R.string.tips_password_less_characters));
			} else {
				showLoading();
				setPassword(newpassword);
			}
		}
		
	}
	 
	private void setLoginBtnEnable() {
		String newpassword = etNewpassword.getText().toString();
		String confirmpassword = etConfirmpassword.getText().toString();
		// Only emptiness is checked here; matching and length are checked when Save is pressed.
		if (!TextUtils.isEmpty(newpassword) && !TextUtils.isEmpty(confirmpassword)) {
			btSave.setEnabled(true);
		} else {
			btSave.setEnabled(false);
		}
	}

	private void setPasswordVisible(EditText editText, ImageView imageView) {
		int inputType = editText.getInputType();
		// Only the input type and the eye icon change here; the typeface and the cursor position
		// are left as the field sets them.
		if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				|| inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			imageView.setImageResource(R.mipmap.icon_pass_off);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
			imageView.setImageResource(R.mipmap.icon_pass_on);
		}
	}

	private void setPassword(String password){ 
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Password", password); 
		// The URL template from HttpRequest is filled with the current user id; request code 12 is
		// the code onHttpResponse checks before showing the success dialog.
		String url = String.format(HttpRequest.URL_PASSWORD_CHANGE, ApplicationController.getInstance().getCurrentUserId());
		HttpRequest.put(params,url,12,this);
		showLoading();
	}

	@Override
	public void onBackPressed() {
		// back navigation is disabled on this screen
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		setLoginBtnEnable();
	}

	@Override
	public void onHttpResponse(int requestCode, final String resultJson, Exception error) {

		LogUtil.getInstance().d("change password result: " + resultJson);

		// Any reply other than the exact text "{success:true}", null included, goes to error
		// parsing.
		if (resultJson == null || !resultJson.equals("{success:true}")) {
			try {
				JSONObject object = JSON.parseObject(resultJson);
				Integer errorCode = object.getInteger("errorCode");
				String description = object.getString("description");
				// Error code 100000 is handled as a session error: the current user is cleared and
				// the dialog's button opens the login screen and finishes this one.
				if (errorCode != null && errorCode == 100000) {
					hideLoading();
					ApplicationController.getInstance().saveCurrentUser(null);
					AlertDialog alertDialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {

						@Override
						public void onDialogButtonClick(int requestCode, boolean isPositive) {
							if (requestCode == 100000) {
								intent = LoginActivity.createIntent(context);
								toActivity(intent);
								finish();
							}
						}
					});
					alertDialog.show();
				} else if (errorCode != null && description != null) {
					hideLoading();
					HttpRequest.showHttpErrorInfo(errorCode, context);
				} else {
					hideLoading();
					showShortToast(R.string.request_failed);
				}
			} catch (Exception ex) {
				hideLoading();
				ex.printStackTrace();
				showShortToast(R.string.request_failed);
				Log.e("changepassword", "onHttpResponse pase JSON error. Request Code=>" + requestCode);
			}
		} else {
			if (requestCode == 12) {
				if (resultJson == null) {
					showShortToast(R.string.save_failed);
				} else {
					// The dialog id 100000 is passed in and checked in the callback, so only this
					// dialog's button runs the follow-up.
					AlertDialog alertDialog = new AlertDialog(context, null, getString(R.string.the_password_save), false, 100000,false, new AlertDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(int requestCode, boolean isPositive) {
							if (requestCode == 100000) {
								// Clears the stored change-password flag set at login, then opens
								// the first-guide screen only when the saved login model needs
								// configuration, clearing that model; the screen finishes in every
								// case.
								DataManager.getInstance().savechangePassword(false);
								if(Utils.getLoginModel() != null && Utils.getLoginModel().isNeedConfig()){
									startActivity(new Intent(LoginChangePassWordActivity.this, FirstGuideActivity.class));
									Utils.setLoginModel(null);
								}
								finish();
							}
						}
					});
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Sends ChangePassword=false to the user profile URL instead of a new password; it also uses
	 * request code 12, so a "{success:true}" reply shows the same saved dialog.
	 */
	public void skip(View view) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ChangePassword", false);
		String url = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
		HttpRequest.put(params,url,12,this);
		showLoading();
	}

}
