/*
 * Collects a feedback message with an issue type and posts it for the current user. Every type
 * except NEW_FEATURE also needs a valid email. The form is then swapped for a success panel or a
 * failure panel. The issue type comes back from IssueTypeActivity through onActivityResult, which
 * also shows or hides the email group, and the text watcher keeps currentContent and the character
 * counter in step with the editor. send is reached from the top-bar right action and from retry,
 * and reads type, currentContent and the email field at the moment of the call.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.IssueType;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity implements OnHttpResponseListener, TopBarView.TopBarListener, TextWatcher {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    public static Intent createIntent(Context context, String careId) {
        // An empty or null careId gives the plain intent, so onCreate reads careeId as null and
        // the default top-bar colours stay.
        if (TextUtils.isEmpty(careId))
            return createIntent(context);
        else
            return new Intent(context, FeedbackActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careId);
    }

    private TopBarView topBarView;
    private TextView tvIssueType, tvCount;
    /**
     * Defaults to NEW_FEATURE, so until another type is picked only the message is required.
     */
    private IssueType type = IssueType.NEW_FEATURE;
    /**
     * Null until the first edit; TextUtils.isEmpty in send treats null and "" alike, so both block
     * sending.
     */
    private String currentContent;
    private View layoutFailed;
    private NestedScrollView layoutContent;
    private View layoutSuccess;
    private View emailGroup;
    private EditText editEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        topBarView = findViewById(R.id.topbar);
        topBarView.setTopBarListener(this);
        if (!TextUtils.isEmpty(careeId)) {
            topBarView.setBackgroundColor(getResources().getColor(R.color.blue));
            topBarView.setTitleColor(getResources().getColor(R.color.white));
            topBarView.setBackIconColor(getResources().getColor(R.color.white));
            topBarView.setRightTextColor(getResources().getColor(R.color.white));
        }
        // Tapping the top bar, like scrolling the form below, closes the soft keyboard.
        topBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.hideSoftKeyboard(v);
            }
        });
        tvIssueType = findViewById(R.id.tv_issue_value);
        tvCount = findViewById(R.id.tv_count);

        View spaceView = findViewById(R.id.space_view);
        // The extra spacer is shown only when the app is not running as mobile.
        if (!ApplicationController.getInstance().isMobile()) {
            spaceView.setVisibility(View.VISIBLE);
        }
        EditText editText = findViewById(R.id.edit_content);
        editText.addTextChangedListener(this);
        layoutFailed = findViewById(R.id.layout_failed);
        layoutContent = findViewById(R.id.layout_content);
        layoutSuccess = findViewById(R.id.layout_success);
        emailGroup = findViewById(R.id.email_group);
        editEmail = findViewById(R.id.edit_email);
        layoutContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                AndroidUtil.hideSoftKeyboard(v);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Every OK result is taken as the issue-type answer whatever its request code;
            // getIssueType is the only caller here that starts an activity for a result, under
            // code 0.
            type = (IssueType) data.getSerializableExtra("type");
            if (type.equals(IssueType.NEW_FEATURE)) {
                emailGroup.setVisibility(View.GONE);
            } else {
                emailGroup.setVisibility(View.VISIBLE);
                // When the signed-in user's email is non-empty it replaces whatever the field
                // holds; otherwise the field is left as it is.
                String currentEmail = ApplicationController.getInstance().getCurrentUser().getEmail();
                if (!TextUtils.isEmpty(currentEmail)) {
                    editEmail.setText(currentEmail);
                }
            }
            tvIssueType.setText(type.value);
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }

    public void getIssueType(View view) {
        toActivity(IssueTypeActivity.createIntent(this), 0);
    }

    @Override
    public void onHttpResponse(int what, String result, Exception ex) {

    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // send does not read its View argument, so passing null works.
        send(null);
    }

    @Override
    public void subClick() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentContent = s.toString();
        // A plain counter that sets no limit; for example, 42 characters shows "42/1500".
        tvCount.setText(String.format("%d/1500", s.length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void send(View view) {
        // NEW_FEATURE needs only the message; other types also need a non-blank email that passes
        // AndroidUtil.checkEmail, and each failing check shows its own toast and stops the send.
        if (!type.equals(IssueType.NEW_FEATURE)) {
            if (TextUtils.isEmpty(currentContent)) {
                showToast(getString(R.string.feedback_content_tint));
                return;
            }
            if (TextUtils.isEmpty(editEmail.getText().toString().trim())) {
                showToast(getString(R.string.feedback_email_tint));
                return;
            }
            if (!AndroidUtil.checkEmail(editEmail.getText().toString().trim())) {
                showToast(getString(R.string.invalid_email));
                return;
            }
        } else {
            if (TextUtils.isEmpty(currentContent)) {
                showToast(getString(R.string.feedback_content_tint));
                return;
            }
        }

        // The URL always uses the current user id; careeId plays no part in the request.
        String url = String.format(HttpRequest.POST_FEEDBACK, ApplicationController.getInstance().getCurrentUserId());
        HashMap<String,Object> map = new HashMap<>();
        // Category carries the IssueType object itself, while CategoryDisplayName carries its
        // display text.
        map.put("Category",type);
        map.put("Details",currentContent);
        String email = editEmail.getText().toString().trim();
        // Email is added whenever the field has text, even for NEW_FEATURE after switching back
        // from another type has hidden the group.
        if (!TextUtils.isEmpty(email)) {
            map.put("Email", email);
        }
        // The loading indicator stays up until the response callback calls hideLoading.
        showLoading();
        map.put("AppDeviceModel",String.format("%s,%s,%s", Build.MANUFACTURER, Build.BRAND, Build.PRODUCT));
        map.put("CategoryDisplayName",type.value());
        HttpRequest.post(map, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int what, String result, Exception ex) {
                hideLoading();
                LogUtil.getInstance().d( "post result:" + result);
                // Any non-empty body counts as success; an empty one shows the failure panel and a
                // toast with the what value appended after a colon.
                if (TextUtils.isEmpty(result)) {
                    showToast(getString(R.string.request_failed)+":"+what);
                    layoutContent.setVisibility(View.GONE);
                    layoutSuccess.setVisibility(View.GONE);
                    layoutFailed.setVisibility(View.VISIBLE);
                } else {
                    layoutContent.setVisibility(View.GONE);
                    layoutSuccess.setVisibility(View.VISIBLE);
                    layoutFailed.setVisibility(View.GONE);
                }
            }
        });
    }

    public void exit(View view) {
        onBackPressed();
    }

    public void cancel(View view) {
        onBackPressed();
    }

    public void retry(View view) {
        // Re-runs send with the current form state; a success then shows the success panel and
        // hides the failure one.
        send(view);
    }
}
