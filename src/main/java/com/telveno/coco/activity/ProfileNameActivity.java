/*
 * Edits a profile name. The screen opens with the current name and an optional careeId extra, and
 * lets the user type a new name. On the forward action the name is split into first and last name
 * and sent to the server as a PUT request, with this activity as the response listener.
 * onHttpResponse then decides the outcome: an exact success reply returns the trimmed name to the
 * caller as RESULT_VALUE, a session error sends the user to login, and other errors are shown as
 * messages.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.EditTextUtil;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

public class ProfileNameActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
                                                                 OnBottomDragListener, OnHttpResponseListener {

    private static final String TAG = "ProfileNameActivity";

    public static final String INTENT_KEY = "INTENT_KEY";
    /**
     * Key for the current name that createIntent passes in; saveAndExit also compares the edited
     * name against it.
     */
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    /**
     * Key under which the saved, trimmed name goes back to the caller in the result intent.
     */
    public static final String RESULT_VALUE = "RESULT_VALUE";

    private ImageView ivNameClear;
    private EditText etName;
    /**
     * Trimmed text from the latest edit, written by the text watcher and used there to toggle the
     * clear icon.
     */
    private String inputedString;

    //--------- Methods ------------------------------------
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProfileNameActivity.class);
        return intent;
    }

    public static Intent createIntent(Context context, String value) {
        Intent intent = new Intent(context, ProfileNameActivity.class)
                .putExtra(INTENT_VALUE, value);
        return intent;
    }

    /**
     * The careeId extra is stored under a key obtained from ApplicationController at call time.
     * onCreate reads it back through the same getPageCareeId() call, so both sides must get the
     * same key.
     */
    public static Intent createIntent(Context context, String value, String careeId) {
        Intent intent = new Intent(context, ProfileNameActivity.class)
                .putExtra(INTENT_VALUE, value)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        return intent;
    }
    //------------------- Methods ------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_name);

        // Null when the intent was built without a careeId; saveAndExit then sends the request
        // without the GiveeId query parameter.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        // initView must run before initEvent, because initEvent attaches listeners to the views it
        // looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etName = findView(R.id.et_name);
        ivNameClear = findView(R.id.iv_name_clear);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {      //NameActivity的所有空间事件都写在这里
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {   //输入框的文字
                inputedString = StringUtil.getTrimedString(s);
                // Hides the clear icon when the trimmed text is empty, so a field holding only
                // spaces counts as empty, and shows it otherwise.
                if(!StringUtil.isNotEmpty(inputedString, true)) {
                    ivNameClear.setVisibility(View.GONE);
                } else {
                    ivNameClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setText("");
            }
        });

        // The initial name is set after the watcher is attached, so the watcher runs for it and
        // the clear icon is visible at start only when a name was passed in.
        String name = StringUtil.getTrimedString(getIntent().getStringExtra(INTENT_VALUE));
        etName.setText(name);
        // Places the cursor after the name that was just set.
        etName.setSelection(StringUtil.getLength(etName, true));
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that avoidRepeatClick reports as repeats.
        if(ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        switch (v.getId()) {

        }
    }

    @Override
    public void onHttpResponse(int requestCode, String response, Exception error) {
        hideLoading();
        //---------- 先判断是否为成功反馈，如果是成功反馈，直接执行，否则 pase JSON 反馈错误信息 -----------
        if("{success:true}".equals(response)) {
            switch (requestCode) {
                case HttpRequest.REQUEST_CODE_USER_PROFILE:
                    if(response == null) {
                        showShortToast(R.string.save_failed);
                        return;
                    }
                    // The name is read again from the field and handed back as RESULT_VALUE with
                    // RESULT_OK.
                    String name = StringUtil.getTrimedString(etName);   //执行跳转
                    intent = new Intent();
                    intent.putExtra(RESULT_VALUE, name);
                    setResult(RESULT_OK, intent);
                    // Exit animation chosen before finish() is called.
                    exitAnim = R.anim.left_push_out;
                    finish();
                    break;
            }
        } else {
            try {
                JSONObject responseJObj = JSON.parseObject(response);

                Integer errorCode = responseJObj.getInteger("errorCode");
                String description = responseJObj.getString("description");

                // errorCode 100000 is treated as an invalid session. The stored current user is
                // cleared, and the dialog's button, with request code 100000, opens LoginActivity
                // and closes this screen.
                if(errorCode != null && errorCode == 100000) {
                    hideLoading();
                    ApplicationController.getInstance().saveCurrentUser(null);

                    AlertDialog alertDialog = new AlertDialog(context, null,
                            getString(R.string.tips_session_validation_error), false,
                            100000,
                            false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            switch (requestCode) {
                                case 100000:
                                    intent = LoginActivity.createIntent(context);
                                    toActivity(intent);
                                    finish();
                                    break;
                            }
                        }
                    });
                    alertDialog.show();
                    return;
                } else if(errorCode != null & description != null) {
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode, context);   //显示错误信息
                    return;
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
                showShortToast(R.string.request_failed);

                Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);

                return;
            }
        }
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
        saveAndExit();
    }

    @Override
    public void onDragBottom(boolean isSlideToBottom) {

    }

    @Override
    public boolean onLongClick(View view) {

        return false;
    }

    @Override
    public void finish() {
        super.finish();
        EditTextUtil.hideKeyboard(context, etName);
    }


    //------------- Methods ---------------------------------------------------
    private void saveAndExit() {
        // The unchanged check runs before the empty check. If the caller passed "" and the field
        // is empty, the user sees nothing-changed rather than name-is-empty; if no value was
        // passed, the comparison string is "null".
        String name = StringUtil.getTrimedString(etName);

        if(name.equals("" + getIntent().getStringExtra(INTENT_VALUE))) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        } else if(name.equals("")) {
            showShortToast(getString(R.string.tips_name_is_empty));
            return;
        }

        // The two elements returned by getSmartName fill first and last name, the only fields set
        // on the outgoing UserModel.
        String[] smartName = StringUtil.getSmartName(name);
        UserModel user = new UserModel();
        user.setFirstName(smartName[0]);
        user.setLastName(smartName[1]);

        // The current user's id fills the profile URL pattern, and a present careeId is appended
        // as the GiveeId query parameter.
        String path = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_USER_PROFILE, path);
        if(careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }
        HttpRequest.put(user, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        // onHttpResponse hides the loading indicator again as its first step.
        showLoading();
    }
}
