/*
 * Edits the email address of a profile and sends it to the server. The current address arrives as
 * a string extra and fills an editable field. A clear button next to the field is visible only
 * while the trimmed text is non-empty. The forward action sends a PUT whose UserModel carries only
 * the new email. On the exact success body the activity returns the trimmed address in
 * RESULT_VALUE and closes. Error bodies are reported, and error code 100000 leads to the login
 * screen.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.EditTextUtil;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

public class ProfileEmailActivity extends BaseActivity implements OnClickListener, OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
	
	public static final String INTENT_KEY = "INTENT_KEY", INTENT_VALUE = "INTENT_VALUE";
	public static final String RESULT_KEY = "RESULT_KEY", RESULT_VALUE = "RESULT_VALUE";
	
	public static Intent createIntent(Context context){
		return new Intent(context, ProfileEmailActivity.class);
	}
	
	public static Intent createIntent(Context context, String string) {
		return createIntent(context).putExtra(INTENT_VALUE, string);
	}

	private static final String TAG = "EmailActivity";

	/**
	 * The address goes under INTENT_VALUE as a plain string. careeId goes under the key from
	 * getPageCareeId, which onCreate reads back.
	 */
	public static Intent createIntent(Context context, String name, String careeId) {
		Intent intent = createIntent(context);
		intent.putExtra(INTENT_VALUE, name);
		intent.putExtra(ApplicationController.getInstance().getPageCareeId(),careeId);
		return intent;
	}

	private EditText etEmail;
	/**
	 * This holds the trimmed text from the watcher's most recent change.
	 */
	private String inputedString;

	private ImageView ivEmailClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_email);
		careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		etEmail = findView(R.id.et_email);
		ivEmailClear = findView(R.id.iv_email_clear);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		etEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed first, so whitespace-only input hides the clear button.
				inputedString = StringUtil.getTrimedString(s);
				if (!StringUtil.isNotEmpty(inputedString, true)) {
					ivEmailClear.setVisibility(View.GONE);
				} else {
					ivEmailClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivEmailClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				etEmail.setText("");
			}
		});
		// This runs after the watcher is attached, so the initial text also sets the clear
		// button's visibility. The cursor is then moved to the end of the text.
		etEmail.setText(StringUtil.getTrimedString(getIntent().getStringExtra(INTENT_VALUE)));
		etEmail.setSelection(StringUtil.getLength(etEmail, true));
	}

	@Override
	public void onClick(View v) {
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}
		switch (v.getId()) {
		}
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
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
				Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
			}
		} else {
			if (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) {
				// The caller receives the field's trimmed text as the new address. The stored
				// current user is not touched here.
				String result = StringUtil.getTrimedString(etEmail);
				intent = new Intent();
				intent.putExtra(RESULT_VALUE, result);
				setResult(RESULT_OK, intent);
				exitAnim = R.anim.left_push_out;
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
		// This runs on every close path that calls finish: success, the return action and the
		// login redirect.
		EditTextUtil.hideKeyboard(context, etEmail);
	}

	private void saveAndExit() {
		String email = StringUtil.getTrimedString(etEmail);
		// Concatenating with "" turns a missing extra into the text "null", so a missing original
		// never equals a cleared field.
		String oldEmail = getIntent().getStringExtra(INTENT_VALUE) + "";
		if (email.equals(oldEmail)) {
			showShortToast(getString(R.string.tips_nothing_change));
		} else if (email.equals("")) {
			String emailIsEmpty = getString(R.string.tips_email_is_empty);
			showShortToast(emailIsEmpty);
		} else {
			// The model is fresh and carries only the email. The birthday and gender screens
			// instead resend the whole model passed to them.
			UserModel userModel = new UserModel();
			userModel.setEmail(email);
			String userAccountId = ApplicationController.getInstance().getCurrentUserId();
			String url = String.format(HttpRequest.URL_USER_PROFILE, userAccountId);
			// A non-null careeId is appended as the GiveeId query parameter.
			if (careeId != null) {
				url = url + "?GiveeId=" + careeId;
			}
			HttpRequest.put(userModel, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
			showLoading();
		}
	}

}
