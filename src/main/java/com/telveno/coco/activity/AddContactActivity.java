/*
 * Collects a phone number, nickname, relationship and permission set for a new member and posts
 * them to the server as an invite for the signed-in user. Text watchers and the relationship
 * radios keep the send button enabled only while the form is complete. The country picker and the
 * system contact picker feed values back through onActivityResult. Pressing send validates the
 * number and builds the request in sendInvite; onHttpResponse then either routes a session error
 * to login, shows a server error, or returns RESULT_OK and closes.
 */
package com.telveno.coco.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddContactActivity extends BaseActivity implements TopBarView.TopBarListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher,
		OnHttpResponseListener {

	public static Intent createIntent(BaseActivity activity,
			boolean isCareGiverMode, String careeId) {
		return null;
	}

	/**
	 * These request codes tell the country picker result apart from the contact picker result in
	 * onActivityResult.
	 */
	private final int REQUEST_COUNTRY_CODE = 0x110;
	private int REQUEST_PHONE_CODE = 0x111;
	private TopBarView topBarView;
	private TextView tvCountCode;
	private EditText editPhone;
	private RadioButton radioFamily;
	private RadioButton radioFriend;
	private RadioButton radioCare;
	private EditText etNick;
	private CheckBox switchEct;
	/**
	 * These defaults are shown until initData switches to China for Chinese locales or the country
	 * picker returns a choice. countryNumber is both the region passed to validation and the
	 * prefix sent to the server.
	 */
	private String countryShortName = "US";
	private String countryNumber = "+1";
	/**
	 * Trimmed copy of the phone field, refreshed on every text change; validation and the request
	 * use this copy, not the view.
	 */
	private String phoneNumber = "";

	private Button btnSend;
	/**
	 * Permission names sent with the request; the checkbox callbacks add and remove entries by
	 * value.
	 */
	List<String> permissions = new ArrayList();

	public AddContactActivity() {
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, AddContactActivity.class);
	}

	/**
	 * The caree id is stored under an extra key supplied by the application controller; with a
	 * null id the intent carries no extra.
	 */
	public static Intent createIntent(Context context, String careeId) {
		Intent intent;
		if (careeId == null)
			intent = new Intent(context, AddContactActivity.class);
		else {
			intent = new Intent(context, AddContactActivity.class)
					.putExtra(
							ApplicationController.getInstance().getPageCareeId(),
							careeId);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		topBarView = findViewById(R.id.topbar);
		tvCountCode = findViewById(R.id.tv_country_code);
		editPhone = findViewById(R.id.et_phone);
		TextView tvPhoneContacts = findViewById(R.id.tv_phone_contacts);
		radioFamily = findViewById(R.id.radio_family);
		radioFriend = findViewById(R.id.radio_friend);
		radioCare = findViewById(R.id.radio_care);
		etNick = findViewById(R.id.edit_nick);
		// The activity watches both the nickname and phone fields, so editing either one re-checks
		// whether send may be enabled.
		etNick.addTextChangedListener(this);
		CheckBox checkboxAdmin = findViewById(R.id.checkbox_admin);
		CheckBox checkboxDropin = findViewById(R.id.checkbox_dropin);
		CheckBox checkboxHealth = findViewById(R.id.checkbox_health);

		btnSend = findViewById(R.id.btn_send);

		tvCountCode.setOnClickListener(this);
		switchEct = findView(R.id.switch_ect);

		tvPhoneContacts.setOnClickListener(this);
		// Picking from the phone's contacts is offered only when the application controller
		// reports a mobile device.
		if (!ApplicationController.getInstance().isMobile()) {
			tvPhoneContacts.setVisibility(View.GONE);
		}
		radioFamily.setOnClickListener(this);
		radioFriend.setOnClickListener(this);
		radioCare.setOnClickListener(this);

		checkboxAdmin.setOnCheckedChangeListener(this);
		checkboxDropin.setOnCheckedChangeListener(this);
		checkboxHealth.setOnCheckedChangeListener(this);

		editPhone.addTextChangedListener(this);

		btnSend.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The list starts with HEALTH and ADMIN before any checkbox callback runs; the checkboxes
		// then edit this list as they are toggled.
		permissions.add("HEALTH");
		permissions.add("ADMIN");
		if (Utils.isZh(this)) {
			countryShortName = "CN";
			countryNumber = "+86";
		}
		// The label is the short name followed by the dialing code, e.g. "US+1" or "CN+86".
		tvCountCode.setText(countryShortName + countryNumber);
	}

	@Override
	public void initEvent() {
		topBarView.setTopBarListener(this);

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
	public void onForwardClick(View v) {
		v.getId();
	}

	@Override
	public void leftClick() {
		onBackPressed();
	}

	@Override
	public void rightClick() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	@Override
	public void subClick() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_country_code) {
			Intent intent = new Intent();
			intent.setClass(this, CountryCodeActivity.class);
			toActivity(intent, REQUEST_COUNTRY_CODE, true);
		} else if (id == R.id.radio_family) {
			// The three radios are set by hand so that exactly one stays checked, and then the
			// send button state is recomputed.
			radioFamily.setChecked(true);
			radioFriend.setChecked(false);
			radioCare.setChecked(false);
			verifyBtnSendClickable();
		} else if (id == R.id.radio_friend) {
			radioFamily.setChecked(false);
			radioFriend.setChecked(true);
			radioCare.setChecked(false);
			verifyBtnSendClickable();
		} else if (id == R.id.radio_care) {
			radioFamily.setChecked(false);
			radioFriend.setChecked(false);
			radioCare.setChecked(true);
			verifyBtnSendClickable();
		} else if (id == R.id.tv_phone_contacts) {
			// Opens the system picker limited to phone-number entries; the chosen row's URI comes
			// back as the result data.
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			toActivity(i, REQUEST_PHONE_CODE);
		} else if (id == R.id.btn_send) {
			// Spaces are stripped only for validation. For example, "138 0000 0000" with "+86" is
			// checked as "13800000000" but sent by sendInvite as "+86-138 0000 0000".
			if (Utils
					.isPhoneNumberValid(phoneNumber.replaceAll(" ", ""), countryNumber))
				sendInvite();
			else
				showToast(getString(R.string.invalide_phone_num));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.checkbox_health) {
			if (isChecked) {
				permissions.add("HEALTH");
			} else {
				permissions.remove("HEALTH");
			}
		} else if (id == R.id.checkbox_admin) {
			if (isChecked) {
				permissions.add("ADMIN");
			} else {
				permissions.remove("ADMIN");
			}
		} else if (id == R.id.checkbox_dropin) {
			if (isChecked) {
				permissions.add("DROP_IN");
			} else {
				permissions.remove("DROP_IN");
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the phone field whichever watched field changed, so phoneNumber also updates when
		// the contact picker sets the text.
		phoneNumber = editPhone.getText().toString().trim();
		verifyBtnSendClickable();
	}

	/**
	 * Send is enabled only when the phone and the trimmed nickname are both non-empty and one
	 * relationship radio is checked.
	 */
	private void verifyBtnSendClickable() {
		if (!TextUtils.isEmpty(phoneNumber)
				&& !TextUtils.isEmpty(etNick.getText().toString().trim())
				&& (radioFamily.isChecked() || radioFriend.isChecked() || radioCare
						.isChecked())) {
			btnSend.setEnabled(true);
		} else {
			btnSend.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			@Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another result code and leaves the form unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_COUNTRY_CODE) {
				Bundle bundle = data.getExtras();
				// The country picker must put both extras in its result bundle; they replace the
				// current region and update the label.
				countryShortName = bundle.getString("countryShortName");
				countryNumber = bundle.getString("countryNumber");
				tvCountCode.setText(countryShortName + countryNumber);
			}
			if (requestCode == REQUEST_PHONE_CODE) {
				ContentResolver reContentResolverol = getContentResolver();
				Uri contactData = data.getData();
				String[] projection = {
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
				// 查询联系人数据
				Cursor cursor = reContentResolverol.query(contactData,
						projection, null, null, null);
				// Only the first row of the picked contact is used. Setting the phone field
				// triggers onTextChanged, which updates phoneNumber and the send button.
				if (cursor != null && cursor.moveToFirst()) {
					int nameIndex = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String phoneNum = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					editPhone.setText(phoneNum);
					cursor.close();
				}
			}
		}
	}

	/**
	 * send invite or add member request
	 */
	private void sendInvite() {
		String url;
		Map<String, Object> param = new HashMap<>();
		String careeId = ApplicationController.getInstance().getCurrentUserId();
		// The member URL is filled with the current user's id, not with a caree id passed in the
		// intent.
		url = String.format(HttpRequest.URL_MEMBER_GET, careeId);
		param.put("Phone", countryNumber + "-" + phoneNumber);
		// Relationship falls back to CAREGIVER when neither family nor friend is checked; the send
		// button is enabled only while one radio is checked.
		param.put("Relationship", radioFamily.isChecked() ? "FAMILY"
				: radioFriend.isChecked() ? "FRIEND" : "CAREGIVER");
		// Permissions are sent as an array of the list's current entries.
		param.put("Permissions", permissions.toArray());
		param.put("EctContact", switchEct.isChecked());
		param.put("Nickname", etNick.getText().toString().trim());
		// The loading indicator is hidden at the start of onHttpResponse, whatever the outcome.
		showLoading();
		HttpRequest.post(param, url, 1, this);
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson,
			Exception exception) {
		hideLoading();
		JSONObject json;
		try {
			json = new JSONObject(resultJson);
			Integer errorCode = json.optInt("errorCode");
			String errorMessage = json.optString("description");
			// Error code 100000 means the session is no longer valid. The saved user is cleared,
			// and a dialog with the same request code sends the user to the login screen and
			// closes this one.
			if (errorCode == 100000) {
				ApplicationController.getInstance().saveCurrentUser(null);
				new AlertDialog(context, null, getString(R.string.tips_session_validation_error),
						false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(int requestCode, boolean isPositive) {
						if (requestCode == 100000) {
							intent = LoginActivity.createIntent(context);
							toActivity(intent);
							finish();
						}
					}
				}).show();
				return;
			}
			// Any non-empty description is treated as a failure. It is shown through HttpRequest's
			// error mapping using the error code, not the description text.
			if (!TextUtils.isEmpty(errorMessage)) {
				HttpRequest.showHttpErrorInfo(errorCode, context);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(R.string.request_failed);
			return;
		}
		if (resultJson == null) {
			showShortToast(R.string.request_failed);
			return;
		}
		// Reaching this point means no error code or description was found, so the caller receives
		// RESULT_OK with no data.
		setResult(RESULT_OK);
		finish();
	}
}
