package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.model.MemberRelationshipModel;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;

/**
 * Shows one member of the list: photo, name, phone, relationship and permissions. Tapping the
 * relationship opens MemberRelationshipsActivity, which saves the new choice for this member and
 * hands it back for display.
 */
public class MemberDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MemberDetailsActivity";

    /**
     * The MemberModel travels as a Serializable extra. It must be present, since initData reads
     * its fields without a null check.
     */
    public static final String INTENT_MEMBER = "INTENT_MEMBER";

    private static final int REQUEST_RELATIONSHIPS = 1;

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvPhone;
    private LinearLayout llRelationship;
    private TextView tvRelationship;
    private TextView tvPermissions;

    /**
     * Read from the intent. A relationships result updates its relationship and permissions here
     * and redraws both labels.
     */
    private MemberModel member;

    public static Intent createIntent(Context context, MemberModel member) {
        return new Intent(context, MemberDetailsActivity.class).putExtra(INTENT_MEMBER, member);
    }

    /**
     * The extra key for careeId comes from getPageCareeId(), and onCreate reads it back with the
     * same call.
     */
    public static Intent createIntent(Context context, MemberModel member, String careeId) {
        return createIntent(context, member).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);

        member = (MemberModel) getIntent().getSerializableExtra(INTENT_MEMBER);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        ivAvatar = findView(R.id.iv_avatar);
        tvName = findView(R.id.tv_member_name);
        tvPhone = findView(R.id.tv_member_phone);
        llRelationship = findView(R.id.ll_member_relationship);
        tvRelationship = findView(R.id.tv_member_relationship);
        tvPermissions = findView(R.id.tv_member_permissions);
    }

    @Override
    public void initData() {
        // The photo is looked up by the member's id, as the member list does.
        GlideUtil.loadAvatar(this, String.format(HttpRequest.URL_USER_FACE_PHOTO, member.getUseeId()), ivAvatar);

        // The nickname wins. An empty or missing nickname falls back to the formatted first and
        // last name.
        String name = TextUtils.isEmpty(member.getNickname())
                ? Utils.formatName(this, member.getFirstName(), member.getLastName()) : member.getNickname();
        tvName.setText(name);
        tvPhone.setText(TextUtils.isEmpty(member.getPhone()) ? getString(R.string.not_set) : member.getPhone());

        showRelationship();
    }

    /**
     * Redraws the relationship and permission labels from member. It is also called after a
     * relationships result.
     */
    private void showRelationship() {
        tvRelationship.setText(getRelationshipText(member.getRelationship()));

        StringBuilder sb = new StringBuilder();
        String[] permissions = member.getPermissions();
        if (permissions != null) {
            // Only "HEALTH" gets the health label; every other value, null entries included, shows
            // the admin label. For example, {"HEALTH","ADMIN"} shows those two labels joined by
            // ",".
            for (String permission : permissions) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(getString("HEALTH".equals(permission) ? R.string.group_permission_health : R.string.group_permission_admin));
            }
        }
        tvPermissions.setText(sb.length() == 0 ? getString(R.string.not_set) : sb.toString());
    }

    /**
     * The group label of a relationship key, as InvitationVerifyActivity shows it; a missing key
     * shows as not set.
     */
    private String getRelationshipText(String relationship) {
        if (relationship == null) {
            return getString(R.string.not_set);
        }
        // Every key other than the three below, unknown ones included, shows the care group label.
        switch (new MemberRelationshipModel(relationship).getKey()) {
            case "ACCOUNT_MANAGER":
                return getString(R.string.group_admin);
            case "FAMILY":
                return getString(R.string.group_family);
            case "FRIEND":
                return getString(R.string.group_friends);
            default:
                return getString(R.string.group_care);
        }
    }

    @Override
    public void initEvent() {
        llRelationship.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        if (v.getId() == R.id.ll_member_relationship) {
            // The relationship key and the permissions go in as one string, which
            // MemberRelationshipsActivity matches to tick its boxes, e.g. "FAMILY,HEALTH".
            StringBuilder value = new StringBuilder(member.getRelationship() == null ? "" : member.getRelationship());
            // With no relationship the string starts with the separator, e.g. ",HEALTH".
            if (member.getPermissions() != null) {
                for (String permission : member.getPermissions()) {
                    value.append(",").append(permission);
                }
            }
            // With the origin and the member's id, the relationships screen saves the choice
            // itself before returning it.
            if (careeId == null) {
                intent = MemberRelationshipsActivity.createIntent(context, value.toString(),
                        MemberRelationshipsActivity.INTENT_FROM_MEMBER_DETAILS, member.getUseeId());
            } else {
                intent = MemberRelationshipsActivity.createIntent(context, value.toString(),
                        MemberRelationshipsActivity.INTENT_FROM_MEMBER_DETAILS, member.getUseeId(), true, careeId);
            }
            toActivity(intent, REQUEST_RELATIONSHIPS, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the member and its labels as they were.
        if (requestCode == REQUEST_RELATIONSHIPS && resultCode == RESULT_OK && data != null) {
            // The result holds the display name, e.g. "Account Manager", which is kept as its key.
            member.setRelationship(new MemberRelationshipModel(data.getStringExtra("relationship")).getKey());
            // A missing array leaves permissions null, which shows as not set.
            member.setPermissions(data.getStringArrayExtra("permission"));
            showRelationship();
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }
}
