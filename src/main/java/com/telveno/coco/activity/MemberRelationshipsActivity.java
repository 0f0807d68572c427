/*
 * Lets the user pick one relationship (account manager, family, friend or caregiver) and any of
 * two permissions (health, settings) for a member, starting from a relationship string passed in
 * the launch intent. onCreate reads the launch extras, and initData checks the matching boxes.
 * Taps on the rows then change the boxes. On the forward action, the selection is either sent to
 * the server with a PUT, when both the origin and the usee id were supplied, or handed straight
 * back to the caller through setResult. After a successful PUT, onHttpResponse sets the
 * application's relationships-updated flag and then returns the selection the same way.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.model.MemberRelationshipModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;

import java.util.ArrayList;
import java.util.List;

public class MemberRelationshipsActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
    /**
     * The boxes hold the state that getSelected and getPermissions read, and the matching rows are
     * the click targets that onClick handles.
     */
    private CheckBox cbAdmin, cbFamily, cbFriend, cbCaregiver, cbSetting, cbHealthy;
    private LinearLayout llAdmin, llFamily, llFriend, llCaregiver, llSetting, llHealthy;


    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String INTENT_VALUE_USEEID = "INTENT_VALUE_USERID";
    public static final String INTENT_FROM = "INTENT_FROM";
    public static final String INTENT_FROM_MEMBER_DETAILS = "INTENT_FROM_MEMBER_DETAILS";
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    private static final String TAG = "MemberRelationships";

    /**
     * Both this and from must be non-null for onForwardClick to take the server save path.
     */
    private String mUseeId;
    private String from;

    public static Intent createIntent(Context context) {
        return new Intent(context, MemberRelationshipsActivity.class);
    }

    public static Intent createIntent(Context context, String relationships) {
        return new Intent(context,MemberRelationshipsActivity.class)
                .putExtra(INTENT_VALUE,relationships);
    }
    /**
     * This is the only overload family that supplies from and useeId, so only these intents lead
     * to a server save.
     */
    public static Intent createIntent(Context context, String relationships, String from, String useeId) {
        return new Intent(context,MemberRelationshipsActivity.class)
                .putExtra(INTENT_VALUE,relationships)
                .putExtra(INTENT_FROM,from)
                .putExtra(INTENT_VALUE_USEEID,useeId);
    }
    /**
     * The careerId extra is stored under the key returned by getPageCareeId, the same key onCreate
     * reads back into careeId.
     */
    public static Intent createIntent(Context context, Boolean fromCareer, String careerId) {
        return new Intent(context, MemberRelationshipsActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careerId);
    }
    public static Intent createIntent(Context context, String relationships, Boolean fromCareer, String careerId) {
        return new Intent(context, MemberRelationshipsActivity.class)
                .putExtra(INTENT_VALUE,relationships)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careerId);
    }

    public static Intent createIntent(Context context, String relationships, String from, String useeId, Boolean fromCareer, String careerId) {
        return new Intent(context,MemberRelationshipsActivity.class)
                .putExtra(INTENT_VALUE,relationships)
                .putExtra(INTENT_FROM,from)
                .putExtra(INTENT_VALUE_USEEID,useeId)
                .putExtra(ApplicationController.getInstance().getPageCareeId(),careerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_relationships);
        // Extras are null when the activity is started with only the bare createIntent(Context),
        // so from and mUseeId stay null and the forward action only returns the result.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            from = bundle.getString(INTENT_FROM);
            mUseeId = bundle.getString(INTENT_VALUE_USEEID);
        }
        // careeId is null when the extra is absent, and saveRelationships then adds no GiveeId
        // parameter.
        careeId=getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        // initView has to run first, because initData and initEvent dereference the views it looks
        // up.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        cbAdmin = findView(R.id.cb_relationship_admin);
        cbFamily = findView(R.id.cb_relationship_family);
        cbFriend = findView(R.id.cb_relationship_friend);
        cbCaregiver = findView(R.id.cb_relationship_caregiver);
        llAdmin = findView(R.id.ll_relationship_admin);
        llFamily = findView(R.id.ll_relationship_family);
        llFriend = findView(R.id.ll_relationship_friend);
        llCaregiver = findView(R.id.ll_relationship_caregiver);
        cbHealthy = findView(R.id.cb_permission_health);
        cbSetting = findView(R.id.cb_permission_setting);
        llHealthy = findView(R.id.ll_permission_health);
        llSetting = findView(R.id.ll_permission_setting);
    }

    @Override
    public void initData() {
        // The match is a lowercased substring test, so "Family,HEALTH" becomes "family,health" and
        // checks the family and health boxes, while a missing extra becomes "" and checks nothing.
        String value = getIntent().getStringExtra(INTENT_VALUE);
        String relationships = value == null ? "" : value.toLowerCase();
        if (relationships.contains("account_manager")) {
            cbAdmin.setChecked(true);
        }
        if (relationships.contains("family")) {
            cbFamily.setChecked(true);
        }
        if (relationships.contains("friend")) {
            cbFriend.setChecked(true);
        }
        if (relationships.contains("caregiver")) {
            cbCaregiver.setChecked(true);
        }
        if (relationships.contains("health")) {
            cbHealthy.setChecked(true);
        }
        // The "admin" match checks the settings permission box, not the admin relationship box,
        // which only "account_manager" checks.
        if (relationships.contains("admin")) {
            cbSetting.setChecked(true);
        }
    }

    @Override
    public void initEvent() {
        llAdmin.setOnClickListener(this);
        llFamily.setOnClickListener(this);
        llFriend.setOnClickListener(this);
        llCaregiver.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        llHealthy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A repeated tap on the same view is ignored, so a quick double tap cannot toggle a box
        // twice.
        if(ToolUtil.avoidRepeatClick(v)){
            return;
        }
        // Relationships are mutually exclusive; permissions toggle independently
        int id = v.getId();
        // Example: tapping the family row while admin is checked checks family and clears admin.
        // Tapping the family row again unchecks it, which leaves no relationship selected.
        if (id == R.id.ll_relationship_admin) {
            if (cbAdmin.isChecked()) {
                cbAdmin.setChecked(false);
            } else {
                cbAdmin.setChecked(true);
                cbCaregiver.setChecked(false);
                cbFamily.setChecked(false);
                cbFriend.setChecked(false);
            }
        } else if (id == R.id.ll_relationship_family) {
            if (cbFamily.isChecked()) {
                cbFamily.setChecked(false);
            } else {
                cbFamily.setChecked(true);
                cbCaregiver.setChecked(false);
                cbAdmin.setChecked(false);
                cbFriend.setChecked(false);
            }
        } else if (id == R.id.ll_relationship_friend) {
            if (cbFriend.isChecked()) {
                cbFriend.setChecked(false);
            } else {
                cbFriend.setChecked(true);
                cbCaregiver.setChecked(false);
                cbFamily.setChecked(false);
                cbAdmin.setChecked(false);
            }
        } else if (id == R.id.ll_relationship_caregiver) {
            if (cbCaregiver.isChecked()) {
                cbCaregiver.setChecked(false);
            } else {
                cbCaregiver.setChecked(true);
                cbAdmin.setChecked(false);
                cbFamily.setChecked(false);
                cbFriend.setChecked(false);
            }
        } else if (id == R.id.ll_permission_health) {
            if (cbHealthy.isChecked()) {
                cbHealthy.setChecked(false);
            } else {
                cbHealthy.setChecked(true);
            }
        } else if (id == R.id.ll_permission_setting) {
            if (cbSetting.isChecked()) {
                cbSetting.setChecked(false);
            } else {
                cbSetting.setChecked(true);
            }
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Responses for other request codes are ignored and leave the loading indicator up.
        if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_EDIT) {
            hideLoading();
            if (resultJson == null) {
                showShortToast(R.string.request_failed);
                return;
            }
            // The flag is set before goBack, which reads the boxes again and puts them in the
            // result for the caller.
            ApplicationController.getInstance().setUpdataRelationships(true);
            goBack();
        }
    }

    @Override
    public void onReturnClick(View v) {
        // finish without setResult, so the caller receives RESULT_CANCELED and no selection.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDragBottom(boolean isSurpportDragBottom) {

    }

    @Override
    public void onForwardClick(View v) {
        // Without both values there is no member to update, so the selection is only returned
        // locally.
        if (from != null&&mUseeId!=null) {
            saveRelationships();
        } else {
            goBack();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void saveRelationships() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        // The current user's id fills the URL template, and a GiveeId query parameter is added
        // when a caree id was passed in.
        String url = String.format(HttpRequest.URL_MEMBER_EDIT, userId);
        if(careeId!=null){
            url=url+"?GiveeId="+careeId;
        }
        String relationships = getSelected();
        String[] permissions = getPermissions();
        // An empty selection stops here with a toast, before any request is sent.
        if (relationships.equals("")) {
            showShortToast(getString(R.string.tips_relationship_not_select));
            return;
        }
        MemberModel memberModel=new MemberModel();
        memberModel.setUseeId(mUseeId);
        // When no permission box is checked, getPermissions returns an empty array and
        // setPermissions is not called on the model.
        if(permissions!=null&&permissions.length>0) {
            if(permissions[0].equals("")) {
                memberModel.setPermissions(new String[0]);
            }else {
                memberModel.setPermissions(permissions);
            }
        }
        // The display name built by getSelected, such as "Family", is turned into the server's
        // relationship key by MemberRelationshipModel.
        memberModel.setRelationship(new MemberRelationshipModel(relationships).getKey());
        HttpRequest.put(memberModel, url, HttpRequest.REQUEST_CODE_MEMBER_EDIT, this);
        // The loading indicator shown here is hidden in onHttpResponse once the member-edit
        // response arrives.
        showLoading();
    }

    private void goBack() {
        String relationships = getSelected();
        String[] permissions = getPermissions();
        if (relationships == null || relationships.equals("")) {
            showShortToast(getString(R.string.tips_relationship_not_select));
            return;
        }
        // The caller reads the "relationship" string and the "permission" string array from this
        // result.
        intent = new Intent();
        intent.putExtra("relationship", relationships);
        intent.putExtra("permission", permissions);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String getSelected() {
        // Names are appended with no separator. The click rules keep at most one box checked, but
        // initData can check several, and "Family" plus "Friend" would give "FamilyFriend".
        String result="";
        if (cbAdmin.isChecked()) {
            result += "Account Manager";
        }
        if (cbFamily.isChecked()) {
            result += "Family";
        }
        if (cbFriend.isChecked()) {
            result += "Friend";
        }
        if (cbCaregiver.isChecked()) {
            result += "Caregiver";
        }
        return result;
    }

    private String[] getPermissions() {
        // Health comes first, then settings, as "HEALTH" and "ADMIN". When nothing is checked, the
        // result is an empty array, never null.
        List<String> list = new ArrayList<>();
        if (cbHealthy.isChecked()) {
            list.add("HEALTH");
        }
        if (cbSetting.isChecked()) {
            list.add("ADMIN");
        }
        return list.toArray(new String[0]);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
