/*
 * Lets a user pick a height and saves it to their profile on the server. The user's unit chooses
 * the mode: empty or "Imperial" builds a two-wheel feet/inch picker that updates the label as the
 * wheels turn, and any other unit builds a one-wheel centimetre picker that updates on confirm.
 * Both modes write a centimetre string into a hidden text view. The forward click compares that
 * string with the height read at launch and sends a PUT only when it differs. The response handler
 * then finishes the screen or reports the error.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.StringUtil;

import java.util.ArrayList;

public class ProfileHeightActivity extends BaseActivity implements
        View.OnClickListener, View.OnLongClickListener, OnBottomDragListener,
        OnHttpResponseListener {
    private static final String TAG = "HeightActivity";
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    /**
     * tvHeight shows the formatted height, while tvHeightHide holds the raw centimetre string that
     * saveAndExit reads back.
     */
    private TextView tvHeight,tvHeightHide;
    private OptionsPickerView pvHeight;
    private UserModel userModel;
    private String inputedString;
    /**
     * Height as it was at launch, compared with the hidden value so an unchanged height closes the
     * screen without a request.
     */
    private String storedHeight;

    private int index = 6;
    private String unit = "";
    private static final int MSG_SELECTED_STEPS=0x01;

    /**
     * Receives wheel changes posted from the imperial picker's change listener and turns feet and
     * inches into centimetres on the thread this activity was created on.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SELECTED_STEPS:
                    int foot = msg.getData().getInt("VALUE_FT", 0);
                    int inch = msg.getData().getInt("VALUE_IN", 0);
                    // Example: 5 ft 10 in gives 5 * 30.48 + 10 * 2.54 = 152.4 + 25.4 = 177.8 cm,
                    // which is what gets stored.
                    Double nudCount=foot * 30.48 + inch * 2.54;
                    String ftInch = ToolUtil.smartFtIn(nudCount,context);
                    tvHeight.setText(ftInch);
                    tvHeightHide.setText(String.valueOf(nudCount));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, ProfileHeightActivity.class);
        return intent;
    }

    /**
     * Supplies the UserModel that onCreate requires, plus the caree id under a key taken from
     * ApplicationController.
     */
    public static Intent createIntent(Context context, UserModel userModel,String careeId) {
        Intent intent = new Intent(context, ProfileHeightActivity.class)
                .putExtra(INTENT_VALUE, userModel)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_height);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        userModel = (UserModel) getIntent().getParcelableExtra(INTENT_VALUE);
        // The model is read without a null check, so the intent must carry INTENT_VALUE.
        unit=userModel.getUnit();
        storedHeight = userModel.getHeight();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvHeight = findView(R.id.tv_height);
        tvHeightHide = findView(R.id.tv_height_hide);
    }

    @Override
    public void initData() {
        // parse user model
        String userHeight = userModel.getHeight();
        // With no stored height the label is left blank and "0" is used instead, so the parsing
        // below still works. The hidden value becomes "0", which saveAndExit refuses to save.
        if(userHeight == null || userHeight.isEmpty()) {
            tvHeight.setText("");
            userHeight="0";
        } else {
            if (TextUtils.isEmpty(unit) || unit.equals("Imperial")) {
                String ftInch = ToolUtil.smartFtIn(Double.parseDouble(userHeight), context);
                tvHeight.setText(ftInch);
            } else {
                // Metric display rounds to one decimal, for example "170" shows as "170.0"
                // followed by the cm label.
                Float hight1 = Float.parseFloat(userHeight);
                String str = String.format("%.1f", hight1);
                tvHeight.setText(str+ getString(R.string.unit_CM));
            }
        }
        // The hidden value starts as the stored string itself, so saving without touching the
        // picker matches storedHeight and just finishes.
        tvHeightHide.setText(userHeight);

        if (TextUtils.isEmpty(unit) || unit.equals("Imperial")){
            // Splits the stored centimetres into feet and inches to set the starting wheel
            // positions.
            int[] value=ToolUtil.formatFtIn(Double.parseDouble(userHeight));
            // Feet above 9 and inches above 11 are reset to 0 before being used as wheel
            // positions.
            if (value[0] > 9) {
                value[0] = 0;
            }
            if (value[1] > 11) {
                value[1] = 0;
            }
            ArrayList<String> ft = new ArrayList<>();
            // Feet wheel holds 0 through 8 and the inch wheel 0 through 11. The trailing space is
            // part of each entry.
            for (int i = 0; i < 9; i++) {
                ft.add(String.valueOf(i) +" ");
            }
            ArrayList<String> in = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                in.add(String.valueOf(i) +" ");
            }
            initTimePicker(ft,in,value[0],value[1]);
        }else {
            ArrayList<String> Cm = new ArrayList<>();
            // Centimetre wheel covers 100 through 299 and always opens at its first entry, 100,
            // whatever the stored height is.
            for (int i = 100; i < 300; i++) {
                Cm.add(String.valueOf(i));
            }
            initTimePicker2(Cm,0);
        }
    }

    @Override
    public void initEvent() {
        tvHeight.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_height:
                // The picker was built in initData, so it exists before this listener is attached
                // in initEvent.
                pvHeight.show(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String response, Exception error) {
        hideLoading();
        if (response == null) {
            showShortToast(R.string.save_failed);
            return;
        }
        // Only this exact body counts as success. Anything else is parsed as an error object.
        if (!response.equals("{success:true}")) {
            try {
                JSONObject responseObject = JSON.parseObject(response);
                Integer errorCode = responseObject.getInteger("errorCode");
                String description = responseObject.getString("description");
                // Error code 100000 means the session timed out. The saved current user is
                // cleared, and the dialog's button opens login and closes this screen.
                if (errorCode != null && errorCode == 100000) {
                    // session timeout
                    hideLoading();
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context, null,
                            getString(R.string.tips_session_validation_error),
                            false, 100000, false,
                            new AlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(
                                        int requestCode, boolean isBtnOkOn) {
                                    if (requestCode == 100000) {
                                        intent = LoginActivity.createIntent(context);
                                        toActivity(intent);
                                        finish();
                                    }
                                }
                            }).show();
                } else if (errorCode != null && description != null) {
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode, context);
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
                showShortToast(R.string.request_failed);
            }
            return;
        }
        switch (requestCode) {
            // Request code 22 is the one saveAndExit passes to HttpRequest.put.
            case 22:
                // save completed
                if (TextUtils.isEmpty(careeId)) {
                    ApplicationController.getInstance().saveCurrentUser(userModel);
                }
                // Tells the caller the height was saved.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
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
    public void finish() {
        super.finish();
    }

    private void initTimePicker(final ArrayList<String> ft, final ArrayList<String> in,int foot ,int inches) {
        pvHeight = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            // Confirm does nothing in imperial mode, because the change listener below has already
            // updated both views while scrolling.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
                // Feet and inch indexes are passed through the handler in a Bundle instead of
                // touching the views here. Since each list starts at 0, an index equals its value.
                Message message=new Message();
                Bundle bundle=new Bundle();
                bundle.putInt("VALUE_FT", options1);
                bundle.putInt("VALUE_IN", option2);
                message.what=MSG_SELECTED_STEPS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).setLabels(getResources().getString(R.string.unit_ft),getResources().getString(R.string.unit_in),null).build();
        // Preselects the wheels from the stored height, as computed in initData.
        pvHeight.setSelectOptions(foot,inches);
        pvHeight.setNPicker(ft, in, null);
    }

    private void initTimePicker2(final ArrayList<String> optionscm, int simpleCMPosition) {
        pvHeight = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The selected entry is the centimetre value itself, for example index 70 gives
                // "170".
                tvHeight.setText(optionscm.get(options1)+" "+getString(R.string.unit_CM));
                tvHeightHide.setText(optionscm.get(options1));
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
            }
        }).setLabels(getResources().getString(R.string.unit_CM),null,null).build();
        pvHeight.setSelectOptions(simpleCMPosition);
        pvHeight.setNPicker(optionscm, null, null);
    }

    private void saveAndExit() {
        // Reads the centimetre string left by initData or by the picker listeners.
        String height = StringUtil.getTrimedString(tvHeightHide);
        String oriHeight = storedHeight;
        if (height.equals(oriHeight)) {
            finish();
        } else {
            // An empty or unset ("0") hidden value blocks the save with a tip, and the screen
            // stays open.
            if (height.equals("") || height.equals("0")) {
                showShortToast(getString(R.string.tips_height_is_empty));
            } else {
                // The model gets the new height before the request is sent, so it is what the PUT
                // carries and what onHttpResponse stores.
                userModel.setHeight(height);
                String url = String.format(HttpRequest.URL_USER_PROFILE,
                        ApplicationController.getInstance().getCurrentUserId());
                // When a caree id is present, the profile URL gets a GiveeId query naming that
                // user.
                if (careeId != null) {
                    url = url + "?GiveeId=" + careeId;
                }
                HttpRequest.put(userModel, url,
                        22, this);
                // The loading indicator is hidden again in onHttpResponse on every path.
                showLoading();
            }
        }
    }

    @Override
    public void onDragBottom(boolean showing) {

    }
}
