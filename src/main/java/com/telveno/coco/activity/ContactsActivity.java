/*
 * Loads the current user's relationships from the contacts endpoint, keeps only the accepted ones
 * and lists them, and tapping a row opens a video call to that contact. onCreate binds the views
 * and builds the adapter over contactList before it starts the request, so the adapter already
 * exists when onSuccess refreshes it. Each successful response empties and refills the same list
 * the adapter holds, then shows or hides the empty-state text.
 */
package com.telveno.coco.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.ContactModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The contacts a video call can be made to: the current user's accepted contacts. Tapping one
 * starts the call in SendVideoCallActivity.
 */
public class ContactsActivity extends BaseActivity {

    private static final String TAG = "ContactsActivity";

    private RecyclerView recycler;
    private TextView tvEmpty;
    private CommonAdapter<ContactModel.RelationshipsBean> adapter;
    private final List<ContactModel.RelationshipsBean> contactList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        initView();
        initData();
        initEvent();

        getContacts();
    }

    @Override
    public void initView() {
        recycler = findView(R.id.recycler);
        tvEmpty = findView(R.id.tv_contacts_empty);
    }

    @Override
    public void initData() {
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter keeps this list instance, which is only cleared and refilled.
        adapter = new CommonAdapter<ContactModel.RelationshipsBean>(this, R.layout.item_contacts_new_version, contactList) {
            @Override
            protected void convert(ViewHolder holder, final ContactModel.RelationshipsBean contact, int position) {
                // The name is computed once per bind and used both for the row label and for the
                // call screen, so both show the same text.
                final String name = Utils.formatName(ContactsActivity.this, contact.getFirstName(), contact.getLastName());
                holder.setText(R.id.tv_name, name);
                // The row layout is shared with HomeContactsActivity. The ECT mark, invitation
                // state and delete button are hidden because every listed contact is accepted and
                // rows cannot be deleted here.
                holder.setVisible(R.id.tv_ect, false);
                holder.setVisible(R.id.tv_invitation_state, false);
                holder.setVisible(R.id.btnDelete, false);
                CircleImageView avatar = holder.getView(R.id.iv_avatar);
                // URL_USER_FACE_PHOTO is a format template filled with the contact's UseeId, and
                // the same URL is passed on to the call screen.
                final String avatarUrl = String.format(HttpRequest.URL_USER_FACE_PHOTO, contact.getUseeId());
                GlideUtil.loadAvatar(ContactsActivity.this, avatarUrl, avatar);

                // The listener is set again on every bind, so a recycled row always calls the
                // contact it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When avoidRepeatClick returns true the tap is dropped, so a quick double
                        // tap does not start two calls.
                        if (ToolUtil.avoidRepeatClick(v)) {
                            return;
                        }
                        call(contact, avatarUrl, name);
                    }
                });
            }
        };
        recycler.setAdapter(adapter);
    }

    /**
     * Calls the contact. The caller's id names the conference, so SendVideoCallActivity joins
     * "coco-" + that id.
     */
    private void call(ContactModel.RelationshipsBean contact, String avatarUrl, String name) {
        String conferenceId = ApplicationController.getInstance().getCurrentUserId();
        // The contact's UseeId is the callee, and the conference id is the caller's own id.
        toActivity(SendVideoCallActivity.createIntent(context, contact.getUseeId(), conferenceId, avatarUrl, name));
    }

    private void getContacts() {
        String url = HttpRequest.GET_CONTACT;
        String userId = ApplicationController.getInstance().getCurrentUserId();
        // The placeholder is replaced only when it is present and a user id exists. Otherwise the
        // URL is sent unchanged, placeholder included.
        if (url.contains("{user_uuid}") && !TextUtils.isEmpty(userId)) {
            url = url.replace("{user_uuid}", userId);
        }
        showLoading();
        RequestUtils.get(this, url, new HashMap<String, Object>(), RequestUtils.BASE_MAIN, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                ContactModel model = JSON.parseObject(result, ContactModel.class);
                // The list is cleared before the null checks, so a response without relationships
                // empties the screen instead of leaving stale rows.
                contactList.clear();
                if (model != null && model.getRelationships() != null) {
                    // Only accepted contacts can take a call.
                    for (ContactModel.RelationshipsBean contact : model.getRelationships()) {
                        if (contact.isAccepted()) {
                            contactList.add(contact);
                        }
                    }
                }
                tvEmpty.setVisibility(contactList.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                // Loading is hidden on both paths. After a failure the list keeps whatever it
                // showed before.
                hideLoading();
                RequireLogin(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }
}
