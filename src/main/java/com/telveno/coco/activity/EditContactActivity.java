/*
 * Edits an existing member contact. It loads the member passed as the "bean" extra and shows its
 * avatar, display name, relationship radio, ECT switch and permission checkboxes, then sends the
 * edited values in an HTTP PUT. permissionSet mirrors the checked permission boxes; it is filled
 * both by initData and by onCheckedChanged, which fires when initData sets the boxes. The send
 * button is enabled only when the name is non-empty and a relationship is chosen. On a successful
 * response the activity sets RESULT_OK, posts the member model on the greenrobot EventBus and
 * finishes; error code 100000 clears the stored user and routes to login.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class EditContactActivity extends BaseActivity implements TopBarView.TopBarListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnHttpResponseListener {
    /**
     * initView and initData both dereference this, so the "bean" extra must be present when the
     * activity starts.
     */
    private MemberModel memberModel;
    private TopBarView topBarView;
    private RadioButton radioFamily, radioFriend, radioCare;
    private EditText tvName;
    private CheckBox checkBoxAdmin, checkBoxHealth, checkBoxDrop;
    private CheckBox switchEct;
    private Button btnSend;

    private final int REQUEST_COUNTRY_CODE = 0x110;
    private int REQUEST_PHONE_CODE = 0x111;
    /**
     * Holds the permission names to send; as a set it keeps one copy even when initData adds a
     * name and the checkbox listener adds it again.
     */
    Set<String> permissionSet = new ArraySet<>();

    public static Intent createIntent(Context context){
        return new Intent(context, EditContactActivity.class);
    }

    /**
     * A null careeId gives an intent without the extra, the same as the one-argument overload;
     * otherwise the id is stored under the key supplied by the controller.
     */
    public static Intent createIntent(Context context,String careeId){
        if(careeId==null) return new Intent(context, EditContactActivity.class);
        return new Intent(context, EditContactActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(),careeId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        // Read with the same controller-supplied key that createIntent uses; null when the intent
        // came from the one-argument overload.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        memberModel = (MemberModel) getIntent().getSerializableExtra("bean");
        // initView runs first because initData writes into its views and relies on the listeners
        // it registers to keep permissionSet and the send button in step.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        StringBuilder stringBuilder = new StringBuilder();
        // A non-empty nickname wins; otherwise the first and last names are combined by
        // Utils.formatName.
        if(TextUtils.isEmpty(memberModel.getNickname())){
            stringBuilder.append(Utils.formatName(this,memberModel.getFirstName(),memberModel.getLastName()));
        }else {
            stringBuilder.append(memberModel.getNickname());
        }
        tvName.setText(stringBuilder.toString());
        // Setting the switch fires onCheckedChanged, but the new state already matches
        // memberModel.isEctContact(), so the warning dialog is not shown.
        switchEct.setChecked(memberModel.isEctContact());

        String relationship = memberModel.getRelationship();
        // getRelationship is dereferenced directly; any value other than FAMILY or FRIEND selects
        // the care radio.
        if(relationship.equals("FAMILY")) radioFamily.setChecked(true);
        else if(relationship.equals("FRIEND")) radioFriend.setChecked(true);
        else radioCare.setChecked(true);

        String[] permissions = memberModel.getPermissions();

        if(permissions!=null){
            // Matching is by substring on the list's text form. Example: [HEALTH, DROP_IN] checks
            // the Health and Drop-in boxes and adds both names. An empty array gives "[]", which
            // passes the empty check but matches no permission.
            String permission=Arrays.asList(permissions).toString();
            if(!TextUtils.isEmpty(permission)){
                if(permission.contains("HEALTH")) {
                    checkBoxHealth.setChecked(true);
                    permissionSet.add("HEALTH");
                }
                if(permission.contains("ADMIN")) {
                    checkBoxAdmin.setChecked(true);
                    permissionSet.add("ADMIN");
                }
                if(permission.contains("DROP_IN")) {
                    checkBoxDrop.setChecked(true);
                    permissionSet.add("DROP_IN");
                }
            }
        }
    }

    @Override
    public void initView() {
        topBarView = findViewById(R.id.topbar);
        CircleImageView imageView = findViewById(R.id.iv_avatar);

        // memberModel is read here for the avatar URL, so onCreate must assign it before calling
        // initView.
        String url = String.format(HttpRequest.URL_USER_FACE_PHOTO, memberModel.getUseeId());
        GlideUtil.loadAvatar(this, url, imageView);
        radioFamily = findViewById(R.id.radio_family);
        radioFriend = findViewById(R.id.radio_friend);
        radioCare = findViewById(R.id.radio_care);

        switchEct = findView(R.id.switch_ect);
        // The method reference routes the switch to the same handler the checkboxes use.
        switchEct.setOnCheckedChangeListener(this::onCheckedChanged);

        tvName = findViewById(R.id.edit_nick);
        // The send button is rechecked on every keystroke, so clearing the name disables sending.
        tvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyBtnSendClickable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        checkBoxAdmin = findViewById(R.id.checkbox_admin);
        checkBoxHealth = findViewById(R.id.checkbox_health);
        checkBoxDrop = findViewById(R.id.checkbox_dropin);
        btnSend = findViewById(R.id.btn_send);

        radioFamily.setOnClickListener(this);
        radioFriend.setOnClickListener(this);
        radioCare.setOnClickListener(this);
        checkBoxAdmin.setOnCheckedChangeListener(this);
        checkBoxHealth.setOnCheckedChangeListener(this);
        checkBoxDrop.setOnCheckedChangeListener(this);
        btnSend.setOnClickListener(this);

        NestedScrollView scrollView = findView(R.id.scrollView);
        // Any scroll hides the soft keyboard.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                AndroidUtil.hideSoftKeyboard(v);
            }
        });
    }

    @Override
    public void initEvent() {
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
    public void onForwardClick(View view) {
        view.getId();
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    @Override
    public void subClick() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each relationship branch checks one radio, clears the other two, and rechecks whether
        // sending is allowed.
        if (id == R.id.radio_family) {
            radioFamily.setChecked(true);
            radioFriend.setChecked(false);
            radioCare.setChecked(false);
            verifyBtnSendClickable();
        } else if (id == R.id.radio_friend) {
            radioFamily.setChecked(false);
            radioFriend.setChecked(true);
            radioCare.setChecked(false);
            verifyBtnSendClickable();
        } else if (id == R.id.radio_care) {
            radioFamily.setChecked(false);
            radioFriend.setChecked(false);
            radioCare.setChecked(true);
            verifyBtnSendClickable();
        } else if (id == R.id.tv_phone_contacts) {
            // Opens a phone-number picker from the contacts provider; the result comes back under
            // REQUEST_PHONE_CODE.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("vnd.android.cursor.dir/phone_v2");
            toActivity(intent, REQUEST_PHONE_CODE);
        } else if (id == R.id.btn_send) {
            // The PUT goes to the member URL of the current user; the body identifies the edited
            // member by UseeId.
            String url = String.format(HttpRequest.URL_MEMBER_GET,
                    ApplicationController.getInstance().getCurrentUserId());

            Map<String,Object> map = new HashMap<>();
            // Falls back to CAREGIVER when neither family nor friend is checked, matching how
            // initData maps any other value to the care radio.
            String relationship = radioFamily.isChecked() ? "FAMILY" : radioFriend.isChecked() ? "FRIEND" : "CAREGIVER";
            map.put("Relationship", relationship);
            map.put("UseeId",memberModel.getUseeId());
            map.put("EctContact",switchEct.isChecked());
            map.put("Nickname",tvName.getText().toString().trim());

            // Send an empty list to clear permissions the member had before
            if(permissionSet.size()>0){
                // toArray yields an Object array of the checked names; when the set is empty and
                // the member had no permissions, the Permissions key is left out of the body.
                map.put("Permissions",permissionSet.toArray());
            }else if(memberModel.getPermissions()!=null&&memberModel.getPermissions().length>0){
                map.put("Permissions",new String[0]);
            }

            // The loading indicator stays up until onHttpResponse hides it; request code 1 is
            // passed back in the callback.
            showLoading();
            HttpRequest.put(map, url, 1, this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int vId = buttonView.getId();

        // Runs for every checkbox and for the ECT switch, before the branch below.
        verifyBtnSendClickable();

        if(vId == R.id.checkbox_health) {
            if(isChecked) permissionSet.add("HEALTH");
            else permissionSet.remove("HEALTH");
        }
        else if(vId == R.id.checkbox_admin) {
            if(isChecked) permissionSet.add("ADMIN");
            else permissionSet.remove("ADMIN");
        }else if(vId == R.id.checkbox_dropin) {
            if(isChecked) permissionSet.add("DROP_IN");
            else permissionSet.remove("DROP_IN");
        }else if(vId == R.id.switch_ect){
            // The warning appears only when an existing ECT contact is switched off. Confirming
            // leaves the switch off; cancelling sets it back on.
            if(!switchEct.isChecked()&&memberModel.isEctContact()){
                new AlertDialog(this, null, getString(R.string.edit_contact_ect_tip), getString(R.string.confirm), getString(R.string.cancel), 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        switchEct.setChecked(!isPositive);
                        verifyBtnSendClickable();

                    }
                }).show();
            }
            // memberModel follows the switch at once, before the dialog is answered. Cancelling
            // re-checks the switch, which re-enters this method with true and restores the flag.
            memberModel.setEctContact(isChecked);
        }
    }

    /**
     * Enabled only when the trimmed name is non-empty and one relationship is checked; permissions
     * play no part. Example: a name of only spaces disables the button.
     */
    private void verifyBtnSendClickable(){
        if (TextUtils.isEmpty(tvName.getText().toString().trim())
                ||(!radioFamily.isChecked()&&!radioFriend.isChecked()&&!radioCare.isChecked())){
            btnSend.setEnabled(false);

        }else {
            btnSend.setEnabled(true);
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception error) {
        // Hidden first, so the spinner clears on every path below, including errors.
        hideLoading();

        try{
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 and optString gives "" when a key is absent, so a body with neither
            // key falls through to success. Any non-empty description is treated as an error,
            // whatever the code.
            Integer errorCode = jsonObject.optInt("errorCode");
            String description = jsonObject.optString("description");
            // 100000: session no longer valid
            if (errorCode == 100000) {
                // Clears the stored user before the dialog; its callback opens login and closes
                // this screen.
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error),
                        false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (requestCode == 100000) {
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                            finish();
                        }
                    }
                }).show();

                return;
            }else {
                if(!TextUtils.isEmpty(description)){
                    HttpRequest.showHttpErrorInfo(errorCode, context);
                    return;
                }
            }


        }catch(Exception e){
            e.printStackTrace();
            showShortToast(R.string.request_failed);
            return;
        }

        if(result == null) {
            showShortToast(R.string.request_failed);

            return;
        }

        // Reached only when the body parsed without a description. The posted memberModel carries
        // the edited ECT flag, but the nickname, relationship and permissions went only into the
        // request map.
        setResult(RESULT_OK);
        EventBus.getDefault().post(memberModel);
        finish();
    }
}
