/*
 * Lets the signed-in user accept or decline an invitation involving the member passed in as a
 * MemberModel under the "bean" extra. initView renders that member's avatar, name, relationship
 * and permissions. Accept sends the answer at once, while decline asks for confirmation first.
 * Both paths go through processOperation, which PUTs an InvitationModel to the current user's
 * invitation URL. onHttpResponse then either routes to login, shows the server error, or reports
 * RESULT_OK and closes.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.InvitationModel;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

public class InvitationVerifyActivity extends BaseActivity implements TopBarView.TopBarListener, View.OnClickListener, OnHttpResponseListener {



    /**
     * This Intent carries no "bean" extra. Callers must add a MemberModel under that key before
     * starting the activity, because onCreate reads it and initView dereferences it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, InvitationVerifyActivity.class);
        return intent;
    }

    private TopBarView topBarView;

    private MemberModel memberModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_verify);
        // Read before initView, which uses memberModel straight away to build the avatar URL and
        // the labels.
        memberModel = (MemberModel) getIntent().getSerializableExtra("bean");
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
        findViewById(R.id.btn_decline, this);
        findViewById(R.id.btn_accept, this);

        CircleImageView circleImageView = findViewById(R.id.iv_avatar);
        String faceURL = String.format(HttpRequest.URL_USER_FACE_PHOTO, memberModel.getUserId());
        // The avatar URL is filled in with the member's user id, and the image request carries an
        // x-api-key header.
        GlideUrl glideUrl = new GlideUrl(faceURL, new LazyHeaders.Builder().addHeader("x-api-key", "YOUR_API_KEY").build());
        // Caches every variant on disk and shows the bundled head sample both while loading and
        // when the load fails.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.head_sample)
                .error(R.mipmap.head_sample);

        Glide.with(context)
                .load(glideUrl)
                .apply(options)
                .into(circleImageView);

        // Joins the non-empty name parts with one space. First name F and last name L give "F L",
        // a missing first name gives " L", and two missing names give an empty label.
        StringBuilder fullNameSb = new StringBuilder();
        if (!TextUtils.isEmpty(memberModel.getFirstName())) {
            fullNameSb.append(memberModel.getFirstName());
        }
        if (!TextUtils.isEmpty(memberModel.getLastName())) {
            fullNameSb.append(" " + memberModel.getLastName());
        }
        ((TextView)findViewById(R.id.tv_name)).setText(fullNameSb.toString());

        TextView titleTextView = findViewById(R.id.tv_relationship);
        String relationship = memberModel.getRelationship();
        String relationshipname;
        // ACCOUNT_MANAGER, FAMILY and FRIEND each get their own label; any other value, including
        // an empty string, falls back to the care label.
        if (relationship.equals("ACCOUNT_MANAGER")) {
            relationshipname = getString(R.string.group_admin);
        } else if (relationship.equals("FAMILY")) {
            relationshipname = getString(R.string.group_family);
        } else if (relationship.equals("FRIEND")) {
            relationshipname = getString(R.string.group_friends);
        } else {
            relationshipname = getString(R.string.group_care);
        }
        titleTextView.setText(relationshipname);

        String permission = "";
        String[] permissions = memberModel.getPermissions();
        if (permissions != null) {
            StringBuilder sb = new StringBuilder("");
            // Every entry other than HEALTH is labelled as admin, and each label is followed by a
            // comma. For example, HEALTH then ADMIN builds the health label, a comma, the admin
            // label and a trailing comma before the trim.
            for (String perm : permissions) {
                if (perm.equals("HEALTH")) {
                    sb.append(getString(R.string.group_permission_health));
                } else {
                    sb.append(getString(R.string.group_permission_admin));
                }
                sb.append(",");
            }
            permission = sb.toString();
            // Drops the trailing comma. An empty array leaves an empty string, which falls through
            // to the not-set label just as a null array does.
            if (permission.length() > 0) {
                permission = permission.substring(0, permission.length() - 1);
            }
        }
        if (TextUtils.isEmpty(permission)) {
            permission = getString(R.string.not_set);
        }
        ((TextView)findViewById(R.id.tv_permissions)).setText(permission);
    }


    @Override
    public void initEvent() {
        // Relies on initView having assigned topBarView, so initEvent must run after it.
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
    public void onForwardClick(View v) {
        int id = v.getId();
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void subClick() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            processOperation(true);
        } else if (id == R.id.btn_decline) {
            // The answer is sent only when the dialog callback's checked flag is true; otherwise
            // nothing is sent.
            new AlertDialog(getActivity(), "", getString(R.string.decline_invitation_confirm),
                    getString(R.string.confirm), getString(R.string.cancel),
                    1, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int buttonId, boolean checked) {
                    if(checked == true) {
                        processOperation(false);
                    }
                }
            }).show();
        }
    }

    /**
     * The request code handed to HttpRequest.put. onHttpResponse does not branch on it, because
     * this screen issues only this one request.
     */
    int ACCEPT_TASK = 0x43;

    /**
     * The URL is built from the signed-in user's id, while the body names the member being
     * answered and whether the invitation is accepted. The showLoading call here is paired with
     * hideLoading at the top of onHttpResponse.
     */
    private void processOperation(boolean accept) {
        showLoading();
        String uid = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_MEMBER_INVITATIONS_MGMT, uid);
        InvitationModel model = new InvitationModel();
        model.setUserId(memberModel.getUserId());
        model.setAccepted(accept);
        HttpRequest.put(model, url, ACCEPT_TASK, this);
    }

    @Override
    public void onHttpResponse(int requestCode, String response, Exception error) {
        // Hidden first so that every exit path below, including the error paths, clears the
        // loading state.
        hideLoading();
        try {
            JSONObject jo = JSON.parseObject(response);
            Integer errorCode = jo.getInteger("errorCode");
            String description = jo.getString("description");
            // Error code 100000 clears the saved user and shows the session-validation tip. The
            // login screen opens, and this one closes, only when the button callback reports code
            // 100000.
            if (errorCode != null && errorCode == 100000) {
                ApplicationController.getInstance().saveCurrentUser(null);
                AlertDialog dialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error),
                        false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (requestCode == 100000) {
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                            finish();
                        }
                    }
                });
                dialog.show();
                return;
            }

            // Any other response that carries both errorCode and description is shown through
            // HttpRequest.showHttpErrorInfo and stops here. A body missing either field carries on
            // as a success.
            if (errorCode != null & description != null) {
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception ex) {
            // A body that cannot be parsed or read ends with a failure toast and no result.
            ex.printStackTrace();
            showShortToast(R.string.request_failed);
            return;
        }

        // Guards against a null body before success is reported.
        if (response == null) {
            showShortToast(R.string.request_failed);
            return;
        }

        // On success, RESULT_OK goes back to the launching activity with no data Intent, and the
        // screen closes.
        setResult(RESULT_OK);
        finish();
    }
}
