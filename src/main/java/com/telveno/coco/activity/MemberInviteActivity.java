/*
 * Collects a phone number with its country dial code, plus a relationship with permissions, then
 * posts an invitation for the current user. The country and the relationship each come back from a
 * child screen through onActivityResult, told apart by their request codes. Both are kept in
 * fields that sendInvitation reads after it checks the phone and confirms a relationship is set. A
 * successful post flags the relationships for reload, returns RESULT_OK and closes the screen;
 * errors are shown and the screen stays open.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberRelationshipModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Invites a new member by phone number, with one relationship and any set of permissions picked in
 * MemberRelationshipsActivity. With a careeId the invitation is sent on behalf of that person.
 */
public class MemberInviteActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private static final String TAG = "MemberInviteActivity";

    /**
     * Request codes that tell the two child results apart in onActivityResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 1;
    private static final int REQUEST_RELATIONSHIPS = 2;

    private TextView tvCountryCode;
    private EditText etPhone;
    private LinearLayout llRelationship;
    private TextView tvRelationship;

    /**
     * Dial code defaults, shown together in the country label, e.g. "US+1"; initData may replace
     * them, and a CountryCodeActivity result replaces them.
     */
    private String countryShortName = "US";
    private String countryNumber = "+1";
    /**
     * The display name MemberRelationshipsActivity returns, e.g. "Family"; empty until one is
     * picked.
     */
    private String relationship = "";
    /**
     * Starts empty rather than null, so the loop in onClick and the Permissions parameter never
     * meet null; it is only replaced together with relationship.
     */
    private String[] permissions = new String[0];

    public static Intent createIntent(Context context) {
        return new Intent(context, MemberInviteActivity.class);
    }

    /**
     * The extra key comes from getPageCareeId(), and onCreate reads it back with the same call.
     */
    public static Intent createIntent(Context context, String careeId) {
        return new Intent(context, MemberInviteActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_invite);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvCountryCode = findView(R.id.tv_country_code);
        etPhone = findView(R.id.et_phone);
        llRelationship = findView(R.id.ll_invite_relationship);
        tvRelationship = findView(R.id.tv_invite_relationship);
    }

    @Override
    public void initData() {
        // When Utils.isZh is true the defaults become "CN" and "+86" before the label is drawn.
        if (Utils.isZh(this)) {
            countryShortName = "CN";
            countryNumber = "+86";
        }
        tvCountryCode.setText(countryShortName + countryNumber);
        // Nothing is picked yet, and sendInvitation refuses to send until a relationship comes
        // back.
        tvRelationship.setText(R.string.not_set);
    }

    @Override
    public void initEvent() {
        tvCountryCode.setOnClickListener(this);
        llRelationship.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_country_code) {
            toActivity(new Intent(context, CountryCodeActivity.class), REQUEST_COUNTRY_CODE, true);
        } else if (id == R.id.ll_invite_relationship) {
            // The current choice goes back in, so the boxes open ticked as they were left.
            String value = relationship;
            // Builds the value from the stored display name and each permission, e.g.
            // "Family,HEALTH".
            for (String permission : permissions) {
                value += "," + permission;
            }
            // Without a careeId the plain overload is used; with one, the flag and careeId are
            // passed on so the child screen acts for that person.
            if (careeId == null) {
                toActivity(MemberRelationshipsActivity.createIntent(context, value), REQUEST_RELATIONSHIPS, true);
            } else {
                toActivity(MemberRelationshipsActivity.createIntent(context, value, true, careeId), REQUEST_RELATIONSHIPS, true);
            }
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }

    /**
     * The top bar's send button.
     */
    @Override
    public void onForwardClick(View v) {
        sendInvitation();
    }

    private void sendInvitation() {
        String phone = etPhone.getText().toString().trim();
        // The checks run in order: empty phone, then format, then relationship. The first failure
        // shows its toast and stops the send.
        if (TextUtils.isEmpty(phone)) {
            showShortToast(R.string.tips_phone_is_empty);
            return;
        }
        // Spaces are stripped only for validation, as in AddContactActivity.
        if (!Utils.isPhoneNumberValid(phone.replaceAll(" ", ""), countryNumber)) {
            showShortToast(R.string.invalide_phone_num);
            return;
        }
        if (TextUtils.isEmpty(relationship)) {
            showShortToast(getString(R.string.tips_relationship_not_select));
            return;
        }

        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_MEMBER_INVITATION_SEND, userId);
        // Acting for a caree sends the request on that person's behalf through the GiveeId query
        // parameter.
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }

        Map<String, Object> params = new HashMap<>();
        // Joins the dial code and the phone as typed, spaces included; for example "+1" and
        // "5550100" become "+1-5550100".
        params.put("Phone", countryNumber + "-" + phone);
        // The display name is mapped to the server key, e.g. "Account Manager" to
        // "ACCOUNT_MANAGER".
        params.put("Relationship", new MemberRelationshipModel(relationship).getKey());
        params.put("Permissions", permissions);

        showLoading();
        HttpRequest.post(params, url, HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_SEND, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or missing data keeps the previous country and relationship.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_COUNTRY_CODE) {
            countryShortName = data.getStringExtra("countryShortName");
            countryNumber = data.getStringExtra("countryNumber");
            tvCountryCode.setText(countryShortName + countryNumber);
        } else if (requestCode == REQUEST_RELATIONSHIPS) {
            relationship = data.getStringExtra("relationship");
            String[] result = data.getStringArrayExtra("permission");
            // A result without a permission array becomes an empty array, keeping the field
            // non-null.
            permissions = result == null ? new String[0] : result;
            // The label shows the display name as returned, not the key that is sent to the
            // server.
            tvRelationship.setText(relationship);
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        hideLoading();
        // A body that cannot be read as JSON is caught below, shows a generic toast and leaves the
        // screen open.
        try {
            JSONObject jsonResult = JSON.parseObject(result);
            Integer errorCode = jsonResult.getInteger("errorCode");
            String description = jsonResult.getString("description");

            // Error code 100000 means the session is no longer valid: back to login.
            if (errorCode != null && errorCode == 100000) {
                RequireLogin(String.valueOf(errorCode), description);
                return;
            } else if (errorCode != null && description != null) {
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }

        if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_SEND) {
            // The member list reloads on its next resume and shows the invited member.
            ApplicationController.getInstance().setUpdataRelationships(true);
            // No data is attached; the caller only learns that an invitation was sent.
            setResult(RESULT_OK);
            finish();
        }
    }
}
