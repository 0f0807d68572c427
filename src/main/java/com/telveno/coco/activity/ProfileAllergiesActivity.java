/*
 * Edits an allergy profile. initData copies the UserModel passed in the intent onto eight allergy
 * checkboxes, an Other checkbox with its text field, and an epinephrine-pen checkbox. Row taps
 * toggle those boxes, and the forward action rebuilds an Allergies object from them and PUTs the
 * whole UserModel to the profile URL. onCreate runs initView first because initData and initEvent
 * use the views it looks up. The save reply comes back to onHttpResponse under request code 22:
 * only a success reply closes the screen with RESULT_OK, and errors show a toast, a dialog or a
 * login redirect.
 */
package com.telveno.coco.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.Allergies;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.EditTextUtil;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileAllergiesActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener ,
        OnBottomDragListener , OnHttpResponseListener {
    private static final String TAG = "ProfileAllergiesActivity";

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProfileAllergiesActivity.class);
        return intent;
    }

    public static Intent createIntent(Context context, String careeId) {
        Intent intent = new Intent(context,ProfileAllergiesActivity.class).putExtra(INTENT_VALUE,careeId);
        return intent;
    }

    /**
     * Of the three factories, only this one stores a UserModel under INTENT_VALUE, which initData
     * reads back as a parcelable. The caree id goes under the key named by getPageCareeId, which
     * onCreate reads.
     */
    public static Intent createIntent(Context context,UserModel userModel,String careeId){
        Intent intent = new Intent(context,ProfileAllergiesActivity.class).putExtra(INTENT_VALUE,userModel)
                .putExtra(ApplicationController.getInstance().getPageCareeId(),careeId);
        return intent;
    }

    private UserModel userModel;
    private EditText etOther;

    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private CheckBox cb4;
    private CheckBox cb5;
    private CheckBox cb6;
    private CheckBox cb7;
    private CheckBox cb8;
    private CheckBox cbOther;

    private LinearLayout llItem1;
    private LinearLayout llItem2;
    private LinearLayout llItem3;
    private LinearLayout llItem4;
    private LinearLayout llItem5;
    private LinearLayout llItem6;
    private LinearLayout llItem7;
    private LinearLayout llItem8;
    private LinearLayout llItemOther;
    private CheckBox cbEpinephrinePen;
    private LinearLayout llPen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_allergies);
        // A null or empty caree id means the signed-in user's own profile is being edited;
        // saveAndExit and onHttpResponse both branch on it.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etOther = findView(R.id.et_other);

        cb1 = findView(R.id.cb1);
        cb2 = findView(R.id.cb2);
        cb3 = findView(R.id.cb3);
        cb4 = findView(R.id.cb4);
        cb5 = findView(R.id.cb5);
        cb6 = findView(R.id.cb6);
        cb7 = findView(R.id.cb7);
        cb8 = findView(R.id.cb8);
        cbOther = findView(R.id.cb_other);
        llItem1 = findView(R.id.ll_item_1);
        llItem2 = findView(R.id.ll_item_2);
        llItem3 = findView(R.id.ll_item_3);
        llItem4 = findView(R.id.ll_item_4);
        llItem5 = findView(R.id.ll_item_5);
        llItem6 = findView(R.id.ll_item_6);
        llItem7 = findView(R.id.ll_item_7);
        llItem8 = findView(R.id.ll_item_8);
        llItemOther = findView(R.id.ll_item_other);

        cbEpinephrinePen = findView(R.id.cb_epinephrine_pen);
        ScrollView mScrollView = findView(R.id.scrollView);
        // setOnScrollChangeListener exists only from API 23. Below that, scrolling leaves the soft
        // keyboard open.
        if (Build.VERSION.SDK_INT >= 23) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    AndroidUtil.hideSoftKeyboard(v);
                }
            });
        }
        llPen = findView(R.id.ll_pen);

    }

    @Override
    public void initData() {
        userModel = (UserModel)getIntent().getParcelableExtra(INTENT_VALUE);
        Allergies allergies = userModel.getAllergies();
        // A box is ticked only when hasAllergies is true and the set holds codes. Codes are
        // matched against AllergieName, so a code not listed there is ignored.
        if(allergies!=null && allergies.getHasAllergies() !=null && allergies.getHasAllergies()) {
            if (allergies.getAllergySet() != null && allergies.getAllergySet().length > 0) {
                // The pen row is shown here only for a non-empty set; otherwise it keeps whatever
                // visibility the layout gives it until onClick recomputes it.
                llPen.setVisibility(View.VISIBLE);
                for(int i=0;i<allergies.getAllergySet().length;i++){
                    String str = allergies.getAllergySet()[i];
                    if(str.equals(AllergieName.PENICILIN)){
                        cb1.setChecked(true);
                    }
                    if(str.equals(AllergieName.DAIRY)){
                        cb2.setChecked(true);
                    }
                    if(str.equals(AllergieName.EGGS)){
                        cb3.setChecked(true);
                    }
                    if(str.equals(AllergieName.TREE_NUTS)){
                        cb4.setChecked(true);
                    }
                    if(str.equals(AllergieName.SOY)){
                        cb5.setChecked(true);
                    }
                    if(str.equals(AllergieName.FISH)){
                        cb6.setChecked(true);
                    }
                    if(str.equals(AllergieName.WHEAT_GRAINS)){
                        cb7.setChecked(true);
                    }
                    if(str.equals(AllergieName.SHELLFISH)){
                        cb8.setChecked(true);
                    }
                    if(str.equals(AllergieName.OTHER)){
                        cbOther.setChecked(true);
                        // The Other text is filled only when OTHER appears in the set, so stored
                        // text without that code stays hidden.
                        etOther.setText(allergies.getOther());
                    }

                }
            }
        }
        // A null Allergies or a null carryEpi both count as not carrying a pen.
        if(allergies!=null && allergies.getCarryEpi() !=null && allergies.getCarryEpi()) {
            cbEpinephrinePen.setChecked(true);
        }else{
            cbEpinephrinePen.setChecked(false);
        }



    }

    @Override
    public void initEvent() {
        etOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The whole row is the click target, so onClick toggles the row's checkbox itself.
        llItem1.setOnClickListener(this);
        llItem2.setOnClickListener(this);
        llItem3.setOnClickListener(this);
        llItem4.setOnClickListener(this);
        llItem5.setOnClickListener(this);
        llItem6.setOnClickListener(this);
        llItem7.setOnClickListener(this);
        llItem8.setOnClickListener(this);
        llItemOther.setOnClickListener(this);

    }

    @Override
    public void onDragBottom(boolean isBottom) {

    }

    @Override
    public void onReturnClick(View v) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onForwardClick(View v) {
        saveAndExit();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard that etOther may still hold open. It runs on every close path,
        // including onReturnClick and a successful save.
        EditTextUtil.hideKeyboard(context, etOther);
    }

    @Override
    public void onClick(View v) {
        // avoidRepeatClick drops rapid repeat taps, so a double tap does not toggle a box twice
        // and leave it unchanged.
        if(ToolUtil.avoidRepeatClick(v))
            return;
        AndroidUtil.hideSoftKeyboard(v);
        int id = v.getId();
        if (id == R.id.ll_item_1) {
            cb1.setChecked(!cb1.isChecked());
        } else if (id == R.id.ll_item_2) {
            cb2.setChecked(!cb2.isChecked());
        } else if (id == R.id.ll_item_3) {
            cb3.setChecked(!cb3.isChecked());
        } else if (id == R.id.ll_item_4) {
            cb4.setChecked(!cb4.isChecked());
        } else if (id == R.id.ll_item_5) {
            cb5.setChecked(!cb5.isChecked());
        } else if (id == R.id.ll_item_6) {
            cb6.setChecked(!cb6.isChecked());
        } else if (id == R.id.ll_item_7) {
            cb7.setChecked(!cb7.isChecked());
        } else if (id == R.id.ll_item_8) {
            cb8.setChecked(!cb8.isChecked());
        } else if (id == R.id.ll_item_other) {
            cbOther.setChecked(!cbOther.isChecked());
        }

        // The pen row shows while any allergy box is ticked. Hiding it does not untick
        // cbEpinephrinePen, so getCheckedValues still saves whatever state that box holds.
        if(cb1.isChecked() || cb2.isChecked() || cb3.isChecked() || cb4.isChecked() || cb5.isChecked() || cb6.isChecked()
                ||cb7.isChecked() || cb8.isChecked() || cbOther.isChecked()){
            llPen.setVisibility(View.VISIBLE);
        }else{
            llPen.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Every exit first calls hideLoading to undo the showLoading from saveAndExit. A null result,
     * meaning no reply body, is reported as a failed save.
     */
    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        hideLoading();
        if(result == null) {
            showShortToast(R.string.save_failed);
            return;
        } else {
            // Success is recognised only by this exact body text. Any other body is parsed as JSON
            // that may carry errorCode and description.
            if (!result.equals("{success:true}")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    Integer errorCode = jsonObject.getInteger("errorCode");
                    String description = jsonObject.getString("description");
                    // Error code 100000 clears the stored current user and shows a dialog. Its
                    // button, sent back with request code 100000, opens LoginActivity and closes
                    // this screen.
                    if (errorCode != null && errorCode == 100000) {
                        hideLoading();
                        ApplicationController.getInstance().saveCurrentUser(null);
                        new AlertDialog(context,null, getString(R.string.tips_session_validation_error),false,100000,false,new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                if(requestCode == 100000){
                                    intent = LoginActivity.createIntent(context);
                                    toActivity(intent);
                                    finish();
                                }
                            }
                        }).show();
                        return;
                    }
                    // Any other error carrying both fields is handed to showHttpErrorInfo. A body
                    // that parses but lacks either field falls through and leaves the screen open
                    // with no message.
                    if (errorCode != null & description != null) {
                        hideLoading();
                        HttpRequest.showHttpErrorInfo(errorCode, context);
                        return;
                    }
                } catch (Exception ex) {
                    hideLoading();
                    ex.printStackTrace();
                    showShortToast(R.string.request_failed);
                    Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
                    return;
                }
            } else {
                // Only request 22, the PUT from saveAndExit, is acted on. When no caree id is set,
                // the edited UserModel also replaces the app's stored current user, so other
                // screens see the new allergies.
                if (requestCode == 22) {
                    if (TextUtils.isEmpty(careeId)) {
                        ApplicationController.getInstance().saveCurrentUser(userModel);
                    }
                    ProfileAllergiesActivity.this.setResult(Activity.RESULT_OK);
                    ProfileAllergiesActivity.this.finish();
                }
            }
        }
    }

    /**
     * Holds the codes stored in Allergies.allergySet. initData matches against them and
     * getCheckedValues writes them, so changing one breaks the round trip with stored profiles.
     */
    private class AllergieName{
        public static final String PENICILIN = "PENICILLIN";
        public static final String DAIRY = "DAIRY";
        public static final String EGGS = "EGGS";
        public static final String TREE_NUTS = "TREE_NUTS";
        public static final String SOY = "SOY";
        public static final String FISH = "FISH";
        public static final String WHEAT_GRAINS = "WHEAT_GRAINS";
        public static final String SHELLFISH = "SHELLFISH";
        public static final String OTHER = "OTHER";
    }

    /**
     * The new Allergies object is put into userModel before the request, so userModel already
     * holds the edit when onHttpResponse stores it. A non-null caree id is appended as the GiveeId
     * query parameter, so the PUT targets that profile under the current user's URL. Request code
     * 22 ties the reply to the success branch in onHttpResponse.
     */
    private void saveAndExit(){
        Allergies allergies = getCheckedValues();
        userModel.setAllergies(allergies);

        String url = String.format(HttpRequest.URL_USER_PROFILE,ApplicationController.getInstance().getCurrentUserId());
        if(careeId!=null) {
            url += "?GiveeId="+careeId;
        }
        HttpRequest.put(userModel , url, 22 ,this);
        showLoading();
    }

    /**
     * Codes are added in fixed checkbox order, not tap order. For example, ticking Fish then Dairy
     * yields ["DAIRY", "FISH"] with hasAllergies true. Other text is saved, trimmed, only when its
     * box is ticked. With no box ticked, hasAllergies is false and allergySet is never set.
     * carryEpi is always written, true or false.
     */
    private Allergies getCheckedValues(){
        Allergies allergies = new Allergies();
        List<String> list = new ArrayList<>();
        if(cb1.isChecked()){
            list.add(AllergieName.PENICILIN);
        }
        if(cb2.isChecked()){
            list.add(AllergieName.DAIRY);
        }
        if(cb3.isChecked()){
            list.add(AllergieName.EGGS);
        }
        if(cb4.isChecked()){
            list.add(AllergieName.TREE_NUTS);
        }
        if(cb5.isChecked()){
            list.add(AllergieName.SOY);
        }
        if(cb6.isChecked()){
            list.add(AllergieName.FISH);
        }
        if(cb7.isChecked()){
            list.add(AllergieName.WHEAT_GRAINS);
        }
        if(cb8.isChecked()){
            list.add(AllergieName.SHELLFISH);
        }
        if(cbOther.isChecked()){
            list.add(AllergieName.OTHER);
            allergies.setOther(StringUtil.getTrimedString(etOther));
        }
        if(!list.isEmpty()){
            allergies.setHasAllergies(true);
            allergies.setAllergySet(list.toArray(new String[list.size()]));
        }else{
            allergies.setHasAllergies(false);
        }

        if(cbEpinephrinePen.isChecked()){
            allergies.setCarryEpi(true);
        }else{
            allergies.setCarryEpi(false);
        }

        return allergies;
    }

}
