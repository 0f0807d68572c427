/*
 * Lets the user choose Male or Female for a profile and saves the choice to the server. initData
 * takes the UserModel from the intent, marks its current gender and keeps that value for
 * comparison. Tapping a row changes the mark and the pending value through select. The forward
 * action (saveAndExit) either warns, closes unchanged, or sends a PUT with the edited model.
 * onHttpResponse handles the result the same way as the birthday screen: it stores the model as
 * the current user when careeId is empty and finishes with RESULT_OK.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.StringUtil;

public class ProfileGenderActivity extends BaseActivity implements OnClickListener, OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
	
	public static final String INTENT_KEY = "INTENT_KEY", INTENT_VALUE = "INTENT_VALUE",
			RESULT_KEY = "RESULT_KEY", RESULT_VALUE = "RESULT_VALUE";
	
	public static Intent createIntent(Context context){
		return new Intent(context, ProfileGenderActivity.class);
	}
	
	public static Intent createIntent(Context context, String string) {
		return createIntent(context).putExtra(INTENT_VALUE, string);
	}

	private static final String TAG = "ProfileGender";

	/**
	 * This is the only overload that supplies the UserModel that initData requires. careeId goes
	 * under the key that onCreate reads back.
	 */
	public static Intent createIntent(Context context, UserModel userModel, String careeId) {
		Intent intent = createIntent(context);
		intent.putExtra(INTENT_VALUE, userModel);
		intent.putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
		return intent;
	}
	
	private LinearLayout llMale, llFemale;
	private ImageView ivMale, ivFemale;
	
	private UserModel userModel;
	private String currentValue;
	/**
	 * This is the gender as loaded. saveAndExit compares currentValue with it to skip a request
	 * when nothing changed.
	 */
	private String savedGender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_gender);
		careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
		initView();
		initData();
		initEvent();
	}
	
	
	@Override
	public void initView() {
		llMale = findView(R.id.ll_gender_male);
		llFemale = findView(R.id.ll_gender_female);
		
		ivMale = findView(R.id.iv_gender_male);
		ivFemale = findView(R.id.iv_gender_female);
	}

	@Override
	public void initData() {
		userModel = getIntent().getParcelableExtra(INTENT_VALUE);
		// Also sets currentValue, which stays null when the model has no gender.
		select(userModel.getGender());
		savedGender = userModel.getGender();
	}

	@Override
	public void initEvent() {
		llMale.setOnClickListener(this);
		llFemale.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that ToolUtil reports as a repeat is ignored.
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}
		int id = v.getId();
		if (id == R.id.ll_gender_male) {
			select("Male");
		} else if (id == R.id.ll_gender_female) {
			select("Female");
		}
	}
	

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		// Logs the raw body before anything else, including a null body.
		LogUtil.getInstance().d("resultJson = " + resultJson);
		hideLoading();
		if (resultJson == null) {
			showShortToast(R.string.save_failed);
			return;
		}
		// Success is recognised only by this exact text. Any other body is parsed for errorCode
		// and description.
		if (!resultJson.equals("{success:true}")) {
			try {
				JSONObject resultObject = JSON.parseObject(resultJson);
				Integer code = resultObject.getInteger("errorCode");
				String msg = resultObject.getString("description");
				// Error code 100000 clears the stored current user and shows a dialog tagged
				// 100000. Its button opens the login screen and closes this one.
				if (code != null && code == 100000) {
					hideLoading();
					ApplicationController.getInstance().saveCurrentUser(null);
					AlertDialog tokenInvalidDialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false,
							new AlertDialog.OnDialogButtonClickListener() {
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
				// With no careeId, the edited model becomes the stored current user.
				if (TextUtils.isEmpty(careeId)) {
					ApplicationController.getInstance().saveCurrentUser(userModel);
				}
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

	/**
	 * Hides both check marks, then shows the one whose text is exactly "Male" or "Female". Any
	 * other non-empty value shows neither mark but is still stored in currentValue.
	 */
	private void select(String param) {
		ivMale.setVisibility(View.GONE);
		ivFemale.setVisibility(View.GONE);
		if (StringUtil.isNotEmpty(param, false)) {
			if (param.equals("Male")) {
				ivMale.setVisibility(View.VISIBLE);
			} else if (param.equals("Female")) {
				ivFemale.setVisibility(View.VISIBLE);
			}
		}
		this.currentValue = param;
	}

	private void saveAndExit() {
		// With nothing selected, for example a model without a gender and no tap yet, the user is
		// only warned.
		if (TextUtils.isEmpty(currentValue)) {
			showShortToast(getString(R.string.tips_no_gender_selected));
		} else if (currentValue.equals(savedGender)) {
			// Closes without a request and without setting RESULT_OK, so the caller gets the
			// default cancelled result.
			finish();
		} else {
			// The shared model is changed before the request. On success, onHttpResponse saves
			// this same object.
			userModel.setGender(currentValue);
			String userAccountId = ApplicationController.getInstance().getCurrentUserId();
			String url = String.format(HttpRequest.URL_USER_PROFILE, userAccountId);
			// A non-null careeId is sent as the GiveeId query parameter.
			if (careeId != null) {
				url = url + "?GiveeId=" + careeId;
			}
			HttpRequest.put(userModel, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
			showLoading();
		}
	}
}
