/*
 * Lists the relationships of the current user, or of the caree named in the intent. Every
 * HttpRequest reply arrives in onHttpResponse and is told apart by its request code. A load
 * refills contactList. A delete, or a RESULT_OK from the add, edit or verify screen, marks
 * relationships for refresh in ApplicationController and reloads. careeId is read in onCreate
 * before any request and decides two things: whether "?GiveeId=" is appended, and whether a
 * pending row can count as a received invitation.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of the current user, or of careeId: every member with the ECT mark and the state
 * of an invitation not yet accepted. A contact opens EditContactActivity, an invitation received
 * opens InvitationVerifyActivity, the top bar's add button AddContactActivity; each row can be
 * deleted.
 */
public class HomeContactsActivity extends BaseActivity implements TopBarView.TopBarListener, OnHttpResponseListener {

    private static final String TAG = "HomeContactsActivity";

    /**
     * Request codes for child screens. onActivityResult reloads on RESULT_OK without checking
     * which of them returned.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_EDIT = 2;
    private static final int REQUEST_VERIFY = 3;
    /**
     * Passed as the dialog's request code. The listener acts only on isPositive and ignores the
     * code.
     */
    private static final int DIALOG_DELETE = 1;

    private TopBarView topBarView;
    private RecyclerView recycler;
    private TextView tvEmpty;
    private CommonAdapter<MemberModel> adapter;
    private final List<MemberModel> contactList = new ArrayList<>();

    /**
     * A null careeId shows the current user's own contacts.
     */
    public static Intent createIntent(Context context, String careeId) {
        if (careeId == null) {
            return new Intent(context, HomeContactsActivity.class);
        }
        // The extra key comes from getPageCareeId(), and onCreate reads the extra back with the
        // same key.
        return new Intent(context, HomeContactsActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_contacts);
        // With no extra this is null, which means the user's own contacts. It must be set before
        // initData and getContacts, because withGivee and isInvitationReceived read it.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        initView();
        initData();
        initEvent();

        getContacts();
    }

    @Override
    public void initView() {
        topBarView = findView(R.id.topbar);
        recycler = findView(R.id.recycler);
        tvEmpty = findView(R.id.tv_contacts_empty);
    }

    @Override
    public void initData() {
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter keeps this list instance, which is only cleared and refilled.
        adapter = new CommonAdapter<MemberModel>(this, R.layout.item_contacts_new_version, contactList) {
            @Override
            protected void convert(ViewHolder holder, final MemberModel member, int position) {
                itemViewFill(holder, member);
            }
        };
        recycler.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        topBarView.setTopBarListener(this);
    }

    private void itemViewFill(ViewHolder holder, final MemberModel member) {
        // A null or empty nickname falls back to the formatted first and last name.
        String name = TextUtils.isEmpty(member.getNickname())
                ? Utils.formatName(this, member.getFirstName(), member.getLastName()) : member.getNickname();
        holder.setText(R.id.tv_name, name);
        holder.setVisible(R.id.tv_ect, member.isEctContact());
        // Accepted is a nullable Boolean, and null counts as not accepted. For example, a row with
        // Accepted null shows the invitation-state label.
        boolean accepted = member.getAccepted() != null && member.getAccepted();
        holder.setVisible(R.id.tv_invitation_state, !accepted);
        // The label is set even when it is hidden. Received applies only under the rules of
        // isInvitationReceived; every other unaccepted row reads pending.
        holder.setText(R.id.tv_invitation_state, getString(isInvitationReceived(member)
                ? R.string.contacts_invitation_received : R.string.contacts_invitation_pending));

        CircleImageView avatar = holder.getView(R.id.iv_avatar);
        // A 1dp border marks ECT contacts, as on the first-login contacts page.
        avatar.setBorderWidth(member.isEctContact() ? Utils.dp2px(1) : 0);
        // For a received invitation the other party is the inviter in UserId. Otherwise it is
        // UseeId. The delete below picks its id the same way.
        GlideUtil.loadAvatar(this, String.format(HttpRequest.URL_USER_FACE_PHOTO,
                isInvitationReceived(member) ? member.getUserId() : member.getUseeId()), avatar);

        holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.avoidRepeatClick(v)) {
                    return;
                }
                // The confirm dialog deletes only on the positive button.
                new AlertDialog(context, null, getString(R.string.dialog_content_member_delete), true, DIALOG_DELETE,
                        new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                if (isPositive) {
                                    deleteContact(isInvitationReceived(member) ? member.getUserId() : member.getUseeId());
                                }
                            }
                        }).show();
            }
        });

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.avoidRepeatClick(v)) {
                    return;
                }
                if (isInvitationReceived(member)) {
                    // The member travels as the "bean" extra. A RESULT_OK from either screen
                    // triggers a reload in onActivityResult.
                    toActivity(InvitationVerifyActivity.createIntent(context).putExtra("bean", member), REQUEST_VERIFY);
                } else {
                    toActivity(EditContactActivity.createIntent(context, careeId).putExtra("bean", member), REQUEST_EDIT);
                }
            }
        });
    }

    /**
     * A relationship not yet accepted whose owner is someone else is an invitation to the current
     * user: its UserId is the inviter. Only the user's own invitations are answered here, as
     * InvitationVerifyActivity answers for the current user.
     */
    private boolean isInvitationReceived(MemberModel member) {
        boolean accepted = member.getAccepted() != null && member.getAccepted();
        // Example: careeId is null, Accepted is false, UserId is "B" and the current user is "A",
        // so the row is a received invitation. If UserId were "A", it would be an invitation the
        // user sent, and it reads as pending.
        return !accepted && careeId == null && member.getUserId() != null
                && !member.getUserId().equals(ApplicationController.getInstance().getCurrentUserId());
    }

    /**
     * Adds "?GiveeId=" when acting for a caree.
     */
    private String withGivee(String url) {
        return careeId == null ? url : url + "?GiveeId=" + careeId;
    }

    private void getContacts() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        showLoading();
        // The path is always built from the current user's id. A caree is named only through the
        // GiveeId query.
        HttpRequest.get(null, withGivee(String.format(HttpRequest.URL_MEMBER_GET_NEW, userId)), HttpRequest.REQUEST_CODE_MEMBER_GET, this);
    }

    private void deleteContact(String useeId) {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        showLoading();
        // URL_MEMBER_DELETE is filled with the user id first and then the other party's id, with
        // GiveeId added when acting for a caree.
        HttpRequest.delete(null, withGivee(String.format(HttpRequest.URL_MEMBER_DELETE, userId, useeId)), HttpRequest.REQUEST_CODE_MEMBER_DELETE, this);
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        hideLoading();
        JSONObject jsonResult;
        try {
            // Any failure to parse the reply or read these fields is caught below and ends in a
            // request-failed toast, with no list update.
            jsonResult = JSON.parseObject(result);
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

        if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_GET) {
            contactList.clear();
            // A missing Relationships key, or one that parses to null, leaves the list empty and
            // shows the empty-state text.
            String relationships = jsonResult.getString("Relationships");
            if (relationships != null) {
                List<MemberModel> list = JSON.parseArray(relationships, MemberModel.class);
                if (list != null) {
                    contactList.addAll(list);
                }
            }
            tvEmpty.setVisibility(contactList.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        } else if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_DELETE) {
            // The member list reloads on its next resume as well.
            ApplicationController.getInstance().setUpdataRelationships(true);
            getContacts();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An added, edited or answered contact changes the list.
        if (resultCode == RESULT_OK) {
            ApplicationController.getInstance().setUpdataRelationships(true);
            getContacts();
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void leftClick() {
        // The top bar's back button goes through onBackPressed, while onReturnClick finishes
        // directly.
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // The caree id, possibly null, is passed on so the new contact is added for the same
        // person this list shows.
        toActivity(AddContactActivity.createIntent(context, careeId), REQUEST_ADD);
    }

    @Override
    public void subClick() {

    }
}
