/*
 * Shows the phone number passed in as INTENT_VALUE. Its change button opens
 * ProfilePhoneChangeActivity with that number and any careeId. When the change flow returns
 * RESULT_OK, the new number in RESULT_VALUE is passed straight back to this screen's caller, so
 * the caller receives the outcome of the whole link, change and verify chain.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.util.StringUtil;

public class ProfilePhoneLinkActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
                                                                 OnBottomDragListener {

    private static final String TAG = "PhoneLinkActivity";

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    /**
     * Request code used when starting the change screen; onActivityResult handles only this code.
     */
    private static final int REQUEST_TO_VERIFY = 11;

    private TextView tvMobileNumber;
    private Button btnChangeMobile;
    private String inputedString;

    //--------- Methods ------------------------------------
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProfilePhoneLinkActivity.class);
        return intent;
    }

    public static Intent createIntent(Context context, String value) {
        Intent intent = new Intent(context, ProfilePhoneLinkActivity.class)
                .putExtra(INTENT_VALUE, value);
        return intent;
    }

    /**
     * careeId is stored under the key from getPageCareeId(), and onCreate reads it back with that
     * same key.
     */
    public static Intent createIntent(Context context, String value, String careeId) {
        Intent intent = new Intent(context, ProfilePhoneLinkActivity.class)
                .putExtra(INTENT_VALUE, value)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        return intent;
    }
    //------------------- Methods ------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_phone_link);

        // Null when no careeId was passed; the change screen is then opened without one.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvMobileNumber = findView(R.id.tv_mobile_number);
        btnChangeMobile = findView(R.id.btn_change_mobile);

    }

    @Override
    public void initData() {
        String phone = getIntent().getStringExtra(INTENT_VALUE);
        // The shown text is what the change button later trims and passes on as the original
        // number.
        tvMobileNumber.setText(phone);
    }

    @Override
    public void initEvent() {
        btnChangeMobile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that avoidRepeatClick reports as repeats.
        if(ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        if (v.getId() == R.id.btn_change_mobile) {
            if(careeId == null) {
                intent = ProfilePhoneChangeActivity.createIntent(context, StringUtil.getTrimedString(tvMobileNumber));
            } else {
                intent = ProfilePhoneChangeActivity.createIntent(context, StringUtil.getTrimedString(tvMobileNumber), careeId);
            }
            // Started for a result so that the verified number can come back through
            // onActivityResult.
            toActivity(intent, REQUEST_TO_VERIFY, true);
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
    public void onDragBottom(boolean isSlideToBottom) {

    }

    @Override
    public boolean onLongClick(View view) {

        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is passed on; on cancel this screen stays open, showing the old
        // number.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_TO_VERIFY:
                    String phone = data.getExtras().getString(RESULT_VALUE);    //将电话号码返回
                    intent = new Intent();
                    intent.putExtra(RESULT_VALUE, phone);
                    setResult(RESULT_OK, intent);
                    // No-op exit animation set before finish(), as in the change screen's matching
                    // branch.
                    exitAnim = R.anim.null_anim;
                    finish();

                    break;
            }
        }
    }

}
