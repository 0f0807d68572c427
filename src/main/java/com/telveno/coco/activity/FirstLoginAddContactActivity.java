/*
 * Runs the first-login step where the user invites a contact by phone number and then sees the
 * invitations still pending. The form fields, relationship radios and permission checkboxes feed
 * the shared fields phoneNumber, countryNumber and permissions. verifyBtnSendClickable enables
 * sending once a phone, a nickname and a relationship are set. Sending posts the contact as
 * request 1, and a successful reply triggers a member-list fetch as request 2. The unaccepted
 * entries from that fetch fill pendingList and switch the screen to the list view, and moving on
 * opens FirstLoginAddDeviceActivity with request code 1, whose OK result is passed back to this
 * screen's caller.
 */
package com.telveno.coco.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次使用CoCo设备，添加联系人
 */
public class FirstLoginAddContactActivity extends BaseActivity implements TopBarView.TopBarListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, OnHttpResponseListener {

    /**
     * Request code for the country picker; its result sets countryShortName and countryNumber in
     * onActivityResult.
     */
    private final int REQUEST_COUNTRY_CODE = 272;
    /**
     * Request code for the system phone-number picker launched from the contacts link.
     */
    private int REQUEST_PHONE_CODE = 273;
    private TopBarView topBarView;
    private TextView tvCountCode;
    private EditText editPhone;
    private RadioButton radioFamily;
    private RadioButton radioFriend;
    private RadioButton radioCare;
    private Button btnSend;

    /**
     * Defaults used until the country picker returns; countryNumber is prefixed to the phone
     * number when sending.
     */
    private String countryShortName = "US";
    private String countryNumber = "+1";
    /**
     * Trimmed text of the phone field, refreshed on every text change; it starts empty, so sending
     * starts disabled.
     */
    private String phoneNumber = "";
    private EditText nickname;
    private RecyclerView recycler;
    private View ivLock;
    private CheckBox switchEct;

    public static Intent createIntent(Context context) {
        return new Intent(context, FirstLoginAddContactActivity.class);
    }

    /**
     * With a non-null param, the extra is stored under the key returned by ApplicationController's
     * getPageCareeId(); with null, no extra is added.
     */
    public static Intent createIntent(Context context, String param) {

        if (param == null) {
            return new Intent(context, FirstLoginAddContactActivity.class);
        } else {
            return new Intent(context, FirstLoginAddContactActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), param);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_add_contact);
        initView();
        initData();
        initEvent();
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
        CheckBox adminBox = findViewById(R.id.checkbox_admin);
        CheckBox dropinBox = findViewById(R.id.checkbox_dropin);
        CheckBox healthBox = findViewById(R.id.checkbox_health);

        btnSend = findViewById(R.id.btn_send);
        tvCountCode.setOnClickListener(this);
        tvPhoneContacts.setOnClickListener(this);


        // The phone-contacts link is hidden unless isMobile() reports true, so the contact picker
        // can only be reached in that case.
        if (!ApplicationController.getInstance().isMobile()) {
            tvPhoneContacts.setVisibility(View.GONE);
        }
        radioFamily.setOnClickListener(this);
        radioFriend.setOnClickListener(this);
        radioCare.setOnClickListener(this);
        adminBox.setOnCheckedChangeListener(this);
        dropinBox.setOnCheckedChangeListener(this);
        healthBox.setOnCheckedChangeListener(this);
        // Both text fields share this activity as their watcher, so an edit to either one re-runs
        // onTextChanged and the send-button check.
        editPhone.addTextChangedListener(this);
        btnSend.setOnClickListener(this);

        nickname = findView(R.id.edit_nick);
        nickname.addTextChangedListener(this);

        groupNone = findView(R.id.group_none_contact);
        groupOne = findView(R.id.group_one_contact);
        recycler = findView(R.id.recycler);
        ivLock = findView(R.id.iv_lock);
        switchEct = findView(R.id.switch_ect);

        ((NestedScrollView) findView(R.id.scrollView)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any scroll of the form closes the soft keyboard.
                AndroidUtil.hideSoftKeyboard(v);
            }
        });
    }

    @Override
    public void initData() {
        // HEALTH and ADMIN are in the list before any checkbox event; onCheckedChanged then adds
        // or removes names as boxes toggle, and the list is sent as it stands.
        permissions.add("HEALTH");
        permissions.add("ADMIN");
    }

    @Override
    public void initEvent() {
        topBarView.setTopBarListener(this);
    }

    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onForwardClick(View view) {
        view.getId();
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // With at least one pending invitation the user moves straight to device setup; otherwise
        // a confirmation dialog must be accepted first. Request code 1 lets onActivityResult pass
        // an OK result back up.
        if (pendingList != null && pendingList.size() > 0) {
            toActivity(new Intent(this, FirstLoginAddDeviceActivity.class), 1);
        } else {
            new AlertDialog(this, "", getString(R.string.guide_2), true, 1, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (isPositive) {
                        toActivity(new Intent(FirstLoginAddContactActivity.this, FirstLoginAddDeviceActivity.class), 1);
                    }
                }
            }).show();
        }
    }

    @Override
    public void subClick() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_country_code) {
            Intent intent = new Intent();
            intent.setClass(this, CountryCodeActivity.class);
            toActivity(intent, REQUEST_COUNTRY_CODE, true);
        } else if (id == R.id.radio_family) {
            // The three radios are toggled by hand so that exactly one stays checked, and then the
            // send button is re-evaluated.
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
            Intent intent1 = new Intent(Intent.ACTION_PICK);
            // Picking from the phone-number list rather than whole contacts returns a data row URI
            // that onActivityResult can query for the NUMBER column.
            intent1.setType("vnd.android.cursor.dir/phone_v2");
            toActivity(intent1, REQUEST_PHONE_CODE);
        } else if (id == R.id.btn_send) {
            // Spaces are stripped only for validation; the posted Phone keeps the text as typed,
            // e.g. country +1 with '555 0100' is sent as '+1-555 0100'.
            if (Utils.isPhoneNumberValid(phoneNumber.replaceAll(" ", ""), countryNumber)) {
                String currentUserId = ApplicationController.getInstance().getCurrentUserId();
                String url = String.format(HttpRequest.URL_MEMBER_GET, currentUserId);
                Map<String, Object> params = new HashMap<>();
                params.put("Phone", countryNumber + "-" + phoneNumber);
                // Family maps to FAMILY, friend to FRIEND, and any other case to CAREGIVER; the
                // button is only enabled while one radio is checked, so the fallback matches the
                // care radio.
                params.put("Relationship", radioFamily.isChecked() ? ("FAMILY") : radioFriend.isChecked() ? "FRIEND" : "CAREGIVER");
                params.put("Permissions", permissions.toArray());
                params.put("EctContact", switchEct.isChecked());
                params.put("Nickname", nickname.getText().toString().trim());
                // The loading indicator stays up through the follow-up member fetch in
                // onHttpResponse and is hidden when that reply arrives or when an error path is
                // taken.
                showLoading();
                HttpRequest.post(params, url, 1, this);

            } else {
                showToast(getString(R.string.invalide_phone_num));
            }
        }
    }

    /**
     * Permission names sent with the invitation; initData, onCheckedChanged and the send request
     * all share this list.
     */
    List<String> permissions = new ArrayList<>();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox adds its permission name when checked and removes a matching entry when
        // unchecked; ArrayList.remove drops only the first occurrence.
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the phone field directly rather than s, because nickname edits also arrive here;
        // phoneNumber therefore mirrors the phone field.
        phoneNumber = editPhone.getText().toString().trim();
        verifyBtnSendClickable();
    }

    private void verifyBtnSendClickable() {
        // Sending requires a non-blank phone, a non-blank nickname and one checked relationship;
        // if any of these is missing, the button is disabled.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(nickname.getText().toString().trim()) && (radioFamily.isChecked() || radioFriend.isChecked() || radioCare.isChecked())) {
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country picker returns both values as extras; e.g. US and +1 are shown together as
        // 'US+1'.
        if (REQUEST_COUNTRY_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            Bundle aa = data.getExtras();
            countryShortName = aa.getString("countryShortName");
            countryNumber = aa.getString("countryNumber");
            tvCountCode.setText(countryShortName + countryNumber);
        } else if (REQUEST_PHONE_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String phoneNum = null;
            ContentResolver cr = getContentResolver();
            String[] mcursor = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            // Only the first row of the picked URI is read; setting its number into editPhone
            // fires onTextChanged, which updates phoneNumber and the send button.
            Cursor cursor = cr.query(uri, mcursor, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberFieldColumnIndex = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNum = cursor.getString(numberFieldColumnIndex);
                editPhone.setText(phoneNum);
                cursor.close();
            }
        } else if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private Group groupNone;
    private Group groupOne;
    /**
     * Invitations not yet accepted, rebuilt from each member-list reply; it is null until the
     * first successful fetch, which makes rightClick show the confirmation dialog.
     */
    private List<MemberModel> pendingList;

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        LogUtil.getInstance().d("response result:" + result);
        // Request 2 is the member-list fetch; any other code is treated as the reply to the
        // invitation post.
        if (requestCode == 2) {
            hideLoading();
            String Relationships = null;
            try {
                // A null result or a parse failure leaves Relationships null, and then the list
                // view is not shown.
                Relationships = result == null ? null : new JSONObject(result).getString("Relationships");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (Relationships != null) {
                List<MemberModel> data = JSON.parseArray(Relationships, MemberModel.class);
                if (data != null) {
                    if (pendingList == null) {
                        pendingList = new ArrayList<>();
                    }
                    pendingList.clear();
                    // Entries with Accepted null or false count as pending; e.g. Accepted values
                    // true, null and false yield two pending items.
                    for (MemberModel m : data) {
                        if (m.getAccepted() == null || !m.getAccepted()) {
                            pendingList.add(m);
                        }
                    }
                    showView();
                }
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optInt returns 0 when errorCode is absent, so a reply with neither errorCode 100000
            // nor a description falls through to the success path.
            Integer errorCode = json.optInt("errorCode");
            String description = json.optString("description");

            // Expired session: the stored user is cleared, and the non-cancelable dialog sends the
            // user to login and finishes this screen.
            if (errorCode == 100000) {//token超时
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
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

            // Any non-empty description is taken as a server error and is shown through
            // showHttpErrorInfo using errorCode.
            if (!TextUtils.isEmpty(description)) {//服务器错误
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            showShortToast(R.string.request_failed);
            hideLoading();
            return;
        }
        if (result == null) {//请求地址失败
            showShortToast(R.string.request_failed);
            hideLoading();
            return;
        }
        // After a successful invite the member list is fetched with request code 2, which is
        // handled at the top of this method.
        String currentUserId = ApplicationController.getInstance().getCurrentUserId();
        HttpRequest.get(null, String.format(HttpRequest.URL_MEMBER_GET_NEW, currentUserId), 2, this);

    }

    private void showView() {
        // Premium users get the lock icon hidden; for others it stays visible, and addContact
        // routes them to the subscription screen.
        if (ApplicationController.getInstance().getCurrentUser().getIsPremium()) {
            ivLock.setVisibility(View.GONE);
        }
        topBarView.setSubMenuShow(false);
        // Swaps the invite form (groupNone) for the pending list (groupOne) and hides the help
        // sub-menu while the list is shown.
        groupNone.setVisibility(View.GONE);
        groupOne.setVisibility(View.VISIBLE);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A new adapter over pendingList is set on each call, and every row shows the
        // invitation-state label.
        recycler.setAdapter(new CommonAdapter<MemberModel>(this, R.layout.item_contacts_new_version, pendingList) {
            @Override
            protected void convert(ViewHolder holder, MemberModel memberModel, int position) {
                holder.setVisible(R.id.tv_invitation_state, true);
                itemViewFill(holder, memberModel);
            }
        });
    }

    private void itemViewFill(ViewHolder holder, MemberModel item) {
        holder.setVisible(R.id.btnDelete, false);
        holder.setVisible(R.id.tv_ect, item.isEctContact());
        // First and last names are joined with a space; e.g. 'Ann' and 'Lee' give 'Ann Lee', while
        // only a last name gives ' Lee'.
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(item.getFirstName()))
            name.append(item.getFirstName());
        if (!TextUtils.isEmpty(item.getLastName()))
            name.append(" " + item.getLastName());
        holder.setText(R.id.tv_name, name.toString());
        String imgUrl = String.format(HttpRequest.URL_USER_FACE_PHOTO, item.getUseeId());
        CircleImageView avatar = holder.getView(R.id.iv_avatar);
        // ECT contacts get a 1dp avatar border and the ECT label; other contacts get neither.
        avatar.setBorderWidth(item.isEctContact() ? Utils.dp2px(1) : 0);
        // The avatar URL is built from the member's getUseeId(), and the request carries an
        // x-api-key header through GlideUrl.
        GlideUrl gu = new GlideUrl(imgUrl,
                new LazyHeaders.Builder()
                        .addHeader("x-api-key", "YOUR_API_KEY")
                        .build());
        RequestOptions opts = new RequestOptions();
        // Both source and decoded images are disk-cached, and the sample head image is used while
        // loading and also when loading fails.
        opts.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.head_sample).error(R.mipmap.head_sample);
        Glide.with(context).load(gu).apply(opts).into(avatar);
    }

    public void addContact(View view) {
        // Only premium users can add another contact from the list view; for them it switches back
        // to the form and restores the sub-menu.
        if (ApplicationController.getInstance().getCurrentUser().getIsPremium()) {
            groupOne.setVisibility(View.GONE);
            groupNone.setVisibility(View.VISIBLE);
            topBarView.setSubMenuShow(true);
        } else {
            toActivity(new Intent(getActivity(), SubscriptionActivity.class));
        }
    }

    public void next(View view) {
        // Goes straight to device setup with request code 1, as rightClick does when there are
        // pending invitations.
        toActivity(new Intent(this, FirstLoginAddDeviceActivity.class), 1);
    }

    public static Intent createIntent(BaseActivity activity, boolean flag, String param) {
        return null;
    }
}
