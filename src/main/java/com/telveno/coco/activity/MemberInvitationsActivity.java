package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.adapter.InvitationAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.InvitationModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The invitations others sent to join their members. Each row's accept or reject button posts
 * EVENT_MEMBER_INVITATION_MGMT, and the answer is sent to the invitation endpoint; the list then
 * reloads.
 */
public class MemberInvitationsActivity extends BaseActivity implements OnHttpResponseListener {

    private static final String TAG = "MemberInvitationsActivity";

    private ListView lvInvitations;
    private TextView tvEmpty;
    private InvitationAdapter adapter;
    /**
     * Final because the adapter holds this instance. Replacing it would leave the adapter showing
     * a stale list.
     */
    private final List<InvitationModel> invitationList = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, MemberInvitationsActivity.class);
    }

    /**
     * The extra key comes from getPageCareeId(), and onCreate reads it back with the same call.
     */
    public static Intent createIntent(Context context, String careeId) {
        return new Intent(context, MemberInvitationsActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_invitations);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        // Registered before the first load and unregistered in onDestroy, so row answers are
        // handled only while this screen exists.
        EventBus.getDefault().register(this);

        initView();
        initData();
        initEvent();

        getInvitations();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        lvInvitations = findView(R.id.lv_invitations);
        tvEmpty = findView(R.id.tv_invitations_empty);
    }

    @Override
    public void initData() {
        // The adapter keeps this list instance, which is only cleared and refilled.
        adapter = new InvitationAdapter(this, R.layout.member_invitations_item_view, invitationList);
        lvInvitations.setAdapter(adapter);
        lvInvitations.setEmptyView(tvEmpty);
    }

    /**
     * Adds "?GiveeId=" when acting for a caree.
     */
    private String withGivee(String url) {
        // Example: with careeId "42" the url gets "?GiveeId=42" appended. With no careeId the url
        // is returned unchanged. The url passed in must not already carry a query.
        return careeId == null ? url : url + "?GiveeId=" + careeId;
    }

    private void getInvitations() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        showLoading();
        HttpRequest.get(null, withGivee(String.format(HttpRequest.URL_MEMBER_INVITATIONS_GET, userId)),
                HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_GET, this);
    }

    /**
     * Sends the answer the row's button set on the invitation: accepted true or false for the
     * inviter's UserId.
     */
    @Subscriber(tag = "EVENT_MEMBER_INVITATION_MGMT")
    public void invitationAnswered(InvitationModel invitation) {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        // A fresh model carries only UserId and Accepted, so no other field of the row goes into
        // the request body.
        InvitationModel model = new InvitationModel();
        model.setUserId(invitation.getUserId());
        model.setAccepted(invitation.getAccepted());
        showLoading();
        HttpRequest.put(model, withGivee(String.format(HttpRequest.URL_MEMBER_INVITATIONS_MGMT, userId)),
                HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_MGMT, this);
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        // Cleared first, so every path below, errors included, ends the loading state.
        hideLoading();
        JSONObject jsonResult;
        try {
            jsonResult = JSON.parseObject(result);
            Integer errorCode = jsonResult.getInteger("errorCode");
            String description = jsonResult.getString("description");

            // Error code 100000 means the session is no longer valid: back to login.
            if (errorCode != null && errorCode == 100000) {
                RequireLogin(String.valueOf(errorCode), description);
                return;
            } else if (errorCode != null && description != null) {
                HttpRequest.showHttpErrorInfo(errorCode, context);
                // A refused answer reloads the list, so the row's buttons show again.
                if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_MGMT) {
                    getInvitations();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }

        if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_GET) {
            // A missing "Invitations" field leaves the list empty.
            String invitations = jsonResult.getString("Invitations");
            invitationList.clear();
            if (invitations != null) {
                List<InvitationModel> list = JSON.parseArray(invitations, InvitationModel.class);
                if (list != null) {
                    for (InvitationModel model : list) {
                        // The adapter unboxes Accepted, so a missing flag counts as not accepted.
                        if (model.getAccepted() == null) {
                            model.setAccepted(false);
                        }
                        invitationList.add(model);
                    }
                }
            }
            // Notified even when nothing was added, so the empty view replaces stale rows.
            adapter.notifyDataSetChanged();
        } else if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_MGMT) {
            // An accepted invitation adds a member, so the member list reloads on its next resume.
            ApplicationController.getInstance().setUpdataRelationships(true);
            getInvitations();
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }
}
