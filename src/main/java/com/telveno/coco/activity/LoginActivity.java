/*
 * Signs a user in by phone number with dial code or by email, then loads the profile and opens the
 * main tab screen. On start it sends the user to an agreement screen if no agreement is stored,
 * and pre-fills the dial code and phone from the cached value or a locale default. The mode flag,
 * the dial-code fields and the three input fields are shared by onClick, login and
 * setLoginBtnEnable. Switching mode clears all inputs. Login is a chain: the login request stores
 * the session and login model and starts a database reset on a worker thread. It then fires the
 * profile request, whose success replaces this screen with the main tabs.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.dao.green.DaoMaster;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.LoginModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.util.JSON;
import com.telveno.library.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class LoginActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener,OnBottomDragListener,TextWatcher{

	private static final String TAG = "LoginActivity";
	private ImageView ivLoginShowPassword;
	private EditText etPhone;
	private EditText etPassword;
	private Button btnLogin;
	private LoginModel loginModel;
	private TextView tvCoutryCode;
	/**
	 * Defaults used until fillInPhone or the country picker replaces them; the label shows the
	 * short name before the dial code, e.g. "US+1".
	 */
	private String countryShortName = "US";
	private String countryNumber = "+1";
	private TextView tvLinkForgotPassword;
	private LinearLayout llInvitation;
	private EditText etEmail;
	private LinearLayout lyEmail, lyPhone;
	/**
	 * False means phone login and true means email login; login() and onClick read it to choose
	 * which field supplies the account.
	 */
	private boolean isSwitchLoginType = false;
	private TextView tvSwitchLoginType;

	public static Intent createIntent(Context context) {
		return new Intent(context,LoginActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		this.etPhone = findView(R.id.etLoginPhone);
		this.etPassword = findView(R.id.etLoginPassword);
		this.etEmail = findView(R.id.etLogin_email);
	    this.btnLogin = findView(R.id.btnLogin);
	    this.tvCoutryCode = findView(R.id.tvLoginCoutryCode);
		this.ivLoginShowPassword = findView(R.id.ivLoginShowPassword);
		this.tvLinkForgotPassword = findView(R.id.tv_link_forgot_password);
		llInvitation = findView(R.id.ll_invitation);
		lyEmail = findView(R.id.ly_email);
		lyPhone = findView(R.id.ly_phone);
		tvSwitchLoginType = findView(R.id.tv_login_type);

		etPassword.setTypeface(Typeface.SANS_SERIF);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
	}



	@Override
	public void initData() {
		// An empty stored agreement opens the agreement screen with request code 100;
		// onActivityResult closes this screen if the agreement is still empty when that screen
		// returns OK.
		if (TextUtils.isEmpty(DataManager.getInstance().getAgree())) {
			Intent agree_intent = new Intent(this, AgressActivity.class);
			toActivity(agree_intent, 100);
		}
		fillInPhone();
	}

	private void fillInPhone() {
        // The cached value is split on "-" into dial code and local number, e.g. "+1-5550100"
        // gives "+1" and "5550100", the same shape login() builds for AccountId.
        String phone = SharedPreferencesUtils.readString("cache_phone");
        if (!TextUtils.isEmpty(phone)){
            String[] split = phone.split("-");
            countryNumber = split[0];
            etPhone.setText(split[1]);
        }else {
            // Without a cached phone the default comes from Utils.inChina(): +86 and CN when it
            // returns true, otherwise +1 and US.
            boolean isChina = Utils.inChina();
            if (isChina) {
                countryNumber = "+86";
                countryShortName = "CN";
            } else {
                countryNumber = "+1";
                countryShortName = "US";
            }
        }
        String[] stringArray = this.getResources().getStringArray(R.array.country_code_list);
        StringBuilder sb = new StringBuilder();
        // Each entry is split on "*" and its third field becomes the short name; the first entry
        // whose text contains the dial code wins, and if none does the label shows the dial code
        // alone.
        for (String value : stringArray) {
            if (value.contains(countryNumber)) {
                String[] split1 = value.split("\\*");
                countryShortName = split1[2];
                sb.append(countryShortName);
                break;
            }
        }
        sb.append(countryNumber);
        tvCoutryCode.setText(sb.toString());
    }

	@Override
	public void initEvent() {
		btnLogin.setOnClickListener(this);
		etPhone.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);
		etEmail.addTextChangedListener(this);
		tvCoutryCode.setOnClickListener(this);
		ivLoginShowPassword.setOnClickListener(this);
		tvLinkForgotPassword.setOnClickListener(this);
		llInvitation.setOnClickListener(this);
		tvSwitchLoginType.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every branch below is skipped when ToolUtil.avoidRepeatClick reports true for this view.
		if(ToolUtil.avoidRepeatClick(v)) return;
		int id = v.getId();
		if (id == R.id.btnLogin) {
			login();
		} else if (id == R.id.tvLoginCoutryCode) {
			intent = new Intent();
			intent.setClass(this, CountryCodeActivity.class);	
			// Request code 12 is matched in onActivityResult, which reads the picked short name
			// and dial code from the result extras.
			toActivity(intent, 12, true);
		} else if (id == R.id.ivLoginShowPassword) {
			setPasswordVisible();
		} else if (id == R.id.tv_link_forgot_password) {// 忘记密码
			String email = etEmail.getText().toString();
			// The forgot-password screen is chosen by which field has text, phone first: the phone
			// screen gets number, dial code and short name, the email screen gets the trimmed
			// email, and with both empty the generic screen opens.
			if (!TextUtils.isEmpty(etPhone.getText().toString())) {
				intent = new Intent(this, ForgotPassworPhoneActivity.class);
				intent.putExtra("Phone", StringUtil.getTrimedString(etPhone));
				intent.putExtra("countryCode", countryNumber);
				intent.putExtra("countryShortName", countryShortName);
				toActivity(intent);
			} else if(!TextUtils.isEmpty(email)){
				intent = new Intent(this, ForgotPasswordEmailActivity.class);
				intent.putExtra("AccountId", StringUtil.getTrimedString(etEmail));
				toActivity(intent);
			}else {
				intent = new Intent(this, ForgotPasswordActivity2.class);
				toActivity(intent);
			}
		} else if (id == R.id.tv_login_type) {
			// Toggling clears all three fields, which also disables the login button through
			// afterTextChanged, before the other mode's layout is shown and refilled.
			isSwitchLoginType = !isSwitchLoginType;
			String cacheEmail = SharedPreferencesUtils.readString("cache_email");
			etEmail.setText("");
			etPhone.setText("");
			etPassword.setText("");
			if (isSwitchLoginType) {// 切换到邮箱登录
				lyPhone.setVisibility(View.GONE);
				lyEmail.setVisibility(View.VISIBLE);
				tvSwitchLoginType.setText(R.string.link_login_phone);
				etEmail.setText(!TextUtils.isEmpty(cacheEmail) ? cacheEmail : "");
			} else {
				lyPhone.setVisibility(View.VISIBLE);
				lyEmail.setVisibility(View.GONE);
				tvSwitchLoginType.setText(R.string.link_longin_email);
				// Phone mode refills the dial code and number from the cache or the locale
				// default.
				fillInPhone();
			}
		} else if (id == R.id.ll_invitation) {// 跳转注册页面
			singUp();
		}
	}

	private void singUp() {

		Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
		toActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 returns the picked country; the two fields and the label are updated
		// together, so login() sends the code the user sees.
		if (resultCode == RESULT_OK && requestCode == 12) {
			Bundle extras = data.getExtras();
			countryShortName = extras.getString("countryShortName");
			countryNumber = extras.getString("countryNumber");
			tvCoutryCode.setText(countryShortName + countryNumber);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request 100 is the agreement screen: returning OK while no agreement is stored
				// closes the login screen.
				case 100:
					if (TextUtils.isEmpty(DataManager.getInstance().getAgree())) {
						finish();
					}
					break;

				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	 
	private void login(){
		Map<String, Object> params = new HashMap<String, Object>();
		// AccountId is the trimmed email in email mode, or dial code, "-" and trimmed phone in
		// phone mode, e.g. "+1" and "5550100" give "+1-5550100".
		if (isSwitchLoginType) {
			params.put("AccountId", StringUtil.getTrimedString(etEmail));
		} else {
			params.put("AccountId", countryNumber + "-" + StringUtil.getTrimedString(etPhone));
		}

		// The password is sent exactly as typed, without trimming.
		params.put("Password", etPassword.getText().toString());
		params.put("System", "android");
		// The loading indicator stays up across both requests and is hidden by either failure
		// callback or by profile success.
		showLoading();
		RequestUtils.put(this, "aaa/user/login", params, 0,new MyObserver<ResponseBody>() {
			@Override
			public void onSuccess(String data) {
				LogUtil.getInstance().d("login success");
				loginModel = JSON.parseObject(data, LoginModel.class);
				// Only a parsed model with a non-empty session id continues; the session id is
				// saved and the model stored before anything else runs.
				if (loginModel != null && !TextUtils.isEmpty(loginModel.getSessionId())) {
					ApplicationController.getInstance().saveSessionId(loginModel.getSessionId());
					Utils.setLoginModel(loginModel);
					// The database reset and preference writes run on a separate thread, so
					// getUserProfile below starts without waiting for them.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// All tables are dropped and recreated, so local data starts empty for
							// the account that just signed in.
							DaoMaster.dropAllTables(ApplicationController.getInstance().getDaoSession().getDatabase(), true);
							DaoMaster.createAllTables(ApplicationController.getInstance().getDaoSession().getDatabase(), true);
							DataManager.getInstance().saveUserType(loginModel.getUserType());
							DataManager.getInstance().saveUserPremium(loginModel.getIsPremium());
							DataManager.getInstance().savechangePassword(loginModel.isChangePassword());
							// An empty device name from the server is stored as "BT1".
							if(!TextUtils.isEmpty(loginModel.getDeviceName())){
								DataManager.getInstance().saveDeviceName(loginModel.getDeviceName());
							}else {
								DataManager.getInstance().saveDeviceName("BT1");
							}
						}
					}).start();
					Utils.setLoginModel(loginModel);
					getUserProfile(loginModel.getUserId());
				}
			}
			 
			@Override
			public void onFailure(Throwable e, String errorInfo, String response) {
				LogUtil.getInstance().e("onFailure: "+response);
				hideLoading();
				showToast(response);
			}
		});
	}

	private void getUserProfile(String userID){
        // The user id fills the single placeholder, e.g. id 42 gives "setting/users/42/profile".
        String url = String.format("setting/users/%1$s/profile", userID);
        LogUtil.getInstance().e(url);
		RequestUtils.get(this, url, new HashMap<String, Object>(),0, new MyObserver<ResponseBody>() {
			@Override
			public void onSuccess(String data) {
				LogUtil.getInstance().d("get profile succeed: " + data);
				UserModel userModel = JSON.parseObject(data, UserModel.class);
				// Only a profile with an id is saved; then the main tab screen starts with
				// FLAG_ACTIVITY_CLEAR_TOP and this screen finishes.
				if (userModel != null && userModel.getId() != null) {
					ApplicationController.getInstance().saveCurrentUser(userModel);
					hideLoading();
					startActivity(ApplicationController.getInstance().createMainTabIntent(context).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			}

			@Override
			public void onFailure(Throwable e, String errorInfo, String response) {
				hideLoading();
				showToast(response);
			}
		});
	}
    
	private void setLoginBtnEnable() {
		String email = etEmail.getText().toString();
		String password = etPassword.getText().toString();
		String phone = etPhone.getText().toString();
		// Enabled when the password has text and either the phone or the email field does; both
		// modes can share this check because switching clears the hidden field.
		if ((!TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone)) || (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email))) {
			btnLogin.setEnabled(true);
		} else {
			btnLogin.setEnabled(false);
		}
	}

	private void setPasswordVisible() {
		// The exact text-password input type means the password is hidden, so this branch shows it
		// and sets the off icon; any other type hides it again and sets the on icon.
		if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			ivLoginShowPassword.setImageResource(R.mipmap.icon_pass_off);
			// setInputType can change the typeface for password types, so sans-serif is set again
			// in both branches to match initView.
			etPassword.setTypeface(Typeface.SANS_SERIF);
		} else {
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ivLoginShowPassword.setImageResource(R.mipmap.icon_pass_on);
			etPassword.setTypeface(Typeface.SANS_SERIF);
		}
		// Moves the cursor to the end of the text after the input type changes.
		etPassword.setSelection(etPassword.getText().length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit of phone, email or password, since all three fields register this
		// activity as their watcher.
		setLoginBtnEnable();
	}

	@Override
	public void onDragBottom(boolean isSurpportLoad) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}


}
