/*
 * Shows one medication's fields, lets the user edit them, and saves the record to the server. The
 * Medication comes serialized in the launching intent. onCreate reads it, then initView binds
 * views, initData fills them and initEvent wires the clicks. Name, nickname and strength are
 * edited in place through text dialogs, and route through an options picker whose choice passes
 * through mHandler. Dose, frequency and offset are edited in child activities whose results come
 * back in onActivityResult. Each accepted edit sets changeInfo, which makes back navigation ask
 * for confirmation, and saveAndExit sends a PUT or POST whose reply onHttpResponse turns into an
 * EventBus event and finish.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.Medication;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

public class MedicationDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,OnHttpResponseListener, TopBarView.TopBarListener {

    /**
     * Extra key under which the Medication travels in the intent; onCreate reads it back with
     * getSerializableExtra and casts it.
     */
    public static final String INTENT_EXTRA_KEY_MEDICATION="INTENT_EXTRA_KEY_MEDICATION";
    private static final String TAG = "MedicationDetailActivity";
    /**
     * Key under which the createIntent overloads store the caller's form code, such as
     * INTENT_FORM_MEDICATION_ADD or INTENT_FORM_MEDICATION_EDIT.
     */
    private static final String INTENT_FORM_MEDICATION="INTENT_FORM_MEDICATION";
    public static final String INTENT_FORM_MEDICATION_ADD="INTENT_FORM_MEDICATION_ADD";
    public static final String INTENT_FORM_MEDICATION_EDIT="INTENT_FORM_MEDICATION_EDIT";

	private TopBarView topbar;
	private TextView tvName;
	private TextView tvNickName;
	private TextView tvStrength;
	private TextView tvDose;
	private TextView tvFrequency;
	private TextView tvRoute;
	private TextView tvOffset;
	private LinearLayout llName;
	private LinearLayout llNickName;
	private LinearLayout llStrength;
	private LinearLayout llDose;
	private LinearLayout llFrequency;
	private LinearLayout llRoute;
	private LinearLayout llOffset;
	   
    /**
     * The record being edited; every editor writes straight into it, and saveAndExit sends it as
     * the request body.
     */
    private Medication mModel;
    /**
     * Set by any accepted dialog, picker choice or RESULT_OK child result; onBackPressed reads it
     * to decide whether to ask before leaving.
     */
    private boolean changeInfo=false;
    /**
     * Route labels from R.array.medication_route. A picker index i is shown as routeList.get(i)
     * but stored as Medication.RouteArr[i], so both arrays have to list routes in the same order.
     */
    private ArrayList<String> routeList;
    private OptionsPickerView pvRout;

    private static final int MSG_SELECTED_MEDICATION_ROUT = 1;
    private AlertDialog mDialog;

    /**
     * Request codes for the child editors; onActivityResult switches on them to know which extras
     * to read.
     */
    private static final int REQUSE_CODE_DOSE = 1;
    private static final int REQUSE_CODE_FREQUENCY = 2;
    private static final int REQUSE_CODE_OFFSET = 3;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handles the picker's message there. The chosen index travels in the "VALUE_UNIT" bundle
     * entry and falls back to 0 if absent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SELECTED_MEDICATION_ROUT) {
                int index = msg.getData().getInt("VALUE_UNIT", 0);
                // Model and label take the same index from their two arrays.
                mModel.setRoute(Medication.RouteArr[index]);
                tvRoute.setText(routeList.get(index));
            }
            super.handleMessage(msg);
        }
    };
    
    //----------------------------------------------------------------------

    public static Intent createIntent(Context context) {
        return new Intent(context, MedicationDetailActivity.class);
    }

    /**
     * Carries the medication and form code but no careeId extra, so initView keeps the default top
     * bar colours and saves go without the GiveeId query.
     */
    public static Intent createIntent(Context context, Medication med,String FormCode){
        return new Intent(context, MedicationDetailActivity.class).putExtra(INTENT_EXTRA_KEY_MEDICATION,med).putExtra(INTENT_FORM_MEDICATION,FormCode);
    }

    /**
     * Stores careeId under the key returned by getPageCareeId; onCreate reads it back with the
     * same call. No medication is attached by this overload.
     */
    public static Intent createIntent(Context context, String careeId, String FormCode){
        return new Intent(context, MedicationDetailActivity.class).
                putExtra(ApplicationController.getInstance().getPageCareeId(),careeId).putExtra(INTENT_FORM_MEDICATION,FormCode);
    }

    public static Intent createIntent(Context context, Medication med,String careeId,String FormCode){
        return new Intent(context, MedicationDetailActivity.class).
                putExtra(INTENT_EXTRA_KEY_MEDICATION,med).putExtra(ApplicationController.getInstance().getPageCareeId(),careeId).putExtra(INTENT_FORM_MEDICATION,FormCode);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_details);

        // The model is read first because initData and every click handler use mModel. careeId is
        // read before initView, which checks it to recolour the top bar.
        mModel = (Medication) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_MEDICATION);
        LogUtil.getInstance().d("mModel = " + mModel.toString());
        careeId=getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        // Views must be bound before initData fills them and before initEvent attaches listeners.
        initView();
        initData();
        initEvent();
        
    }
    
    
    /* (non-Javadoc)
     * @see com.telveno.library.base.BaseActivity#initView()
     */
    @Override
    public void initView() {
        llName = findView(R.id.ll_medication_name);
        tvName = findView(R.id.tv_medication_name);
        llNickName = findView(R.id.ll_medication_nickname);
        tvNickName = findView(R.id.tv_medication_nickname);
        llStrength = findView(R.id.ll_medication_strength);
        tvStrength = findView(R.id.tv_medication_strength);

        llDose = findView(R.id.ll_medication_dose);
        tvDose = findView(R.id.tv_medication_dose);
        llFrequency = findView(R.id.ll_medication_frequency);
        tvFrequency = findView(R.id.tv_medication_frequency);

        llOffset = findView(R.id.ll_medication_offset);
        tvOffset = findView(R.id.tv_medication_offset);
        llRoute = findView(R.id.ll_medication_route);
        tvRoute = findView(R.id.tv_medication_route);
        topbar = findView(R.id.topbar);

        // A non-empty careeId switches the top bar to blue with white title, back icon and right
        // text.
        if (!TextUtils.isEmpty(careeId)) {
            topbar.setBackgroundColor(getResources().getColor(R.color.blue));
            topbar.setTitleColor(getResources().getColor(R.color.white));
            topbar.setBackIconColor(getResources().getColor(R.color.white));
            topbar.setRightTextColor(getResources().getColor(R.color.white));

        }
    }

    /* (non-Javadoc)
     * @see com.telveno.library.base.BaseActivity#initData()
     */
    @Override
    public void initData() {
        if (mModel!=null){
            String name=mModel.getName();
            if (mModel.getName()!=null){
                tvName.setText(name);
            }
            String Nickname=mModel.getNickname();
            if (Nickname!=null){
                tvNickName.setText(Nickname);
            }
            String strength=mModel.getStrength();
            if (strength!=null){
                tvStrength.setText(strength);
            }
            // The model keeps indexes into these resource arrays, and the labels are looked up at
            // those indexes, so each index has to lie within its array.
            String RouteArr[]=getResources().getStringArray(R.array.medication_route);
            String UnitArr[]=getResources().getStringArray(R.array.medication_unit);
            String frequencyArr[] = getResources().getStringArray(R.array.medication_frequency);
            String doseValue=mModel.getDoseValue();
            // Frequency shows as value, " x ", then the label at the unit index; a value of 2 with
            // label L gives "2 x L".
            String frequencyValue=mModel.getFrequencyValue()+" x "+ frequencyArr[mModel.getFrequencyUnitIndex()];
            tvFrequency.setText(frequencyValue);
            tvRoute.setText(RouteArr[mModel.getRouteIndex()]);
            tvDose.setText(doseValue + " " + UnitArr[mModel.getDouseUnitIndex()]);

            // The picker is built once with all route labels and starts at option 0, not at the
            // model's current route.
            routeList = new ArrayList<String>(Arrays.asList(RouteArr));
            initTimePickerUnit(routeList, 0);

            // Offset is signed minutes, positive meaning after and negative before. For -15,
            // String.valueOf gives "-15" and substring(1) drops the sign, so the label reads "15",
            // the minutes unit, then the before text. A zero offset leaves tvOffset as laid out.
            if(mModel.getOffset()>0){
                String minutes=String.valueOf(mModel.getOffset());
                String position=getString(R.string.after);
                tvOffset.setText(minutes+" "+getString(R.string.unit_mins)+" "+position);
            }else if(mModel.getOffset()<0){
                String minutes=String.valueOf(mModel.getOffset()).substring(1);
                String position=getString(R.string.before);
                tvOffset.setText(minutes+" "+getString(R.string.unit_mins)+" "+position);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.telveno.library.base.BaseActivity#initEvent()
     */
    @Override
    public void initEvent() {
        llName.setOnClickListener(this);
        llNickName.setOnClickListener(this);
        llStrength.setOnClickListener(this);
        llRoute.setOnClickListener(this);
        llFrequency.setOnClickListener(this);
        llDose.setOnClickListener(this);
        llOffset.setOnClickListener(this);
        topbar.setTopBarListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        } // 防止重复点击
        
        int id = v.getId();
        if (id == R.id.ll_medication_name) {
            // Each text field opens an AlertDialog prefilled with its current value. On the
            // positive button the trimmed text goes to both the label and the model; here
            // changeInfo is set even when there is no edit text.
            mDialog = new AlertDialog(context, context.getResources().getString(R.string.medication_name), mModel.getName(), true, true,
                    1, new AlertDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (isPositive) {
                                changeInfo=true;
                                	if (mDialog.getmEditText() != null) {
                                    String newName = mDialog.getmEditText().getText().toString().trim();
                                    tvName.setText(newName);
                                    mModel.setName(newName);
                                }
                            }
                        }
                    });
            mDialog.show();
        } else if (id == R.id.ll_medication_nickname) {
            mDialog = new AlertDialog(context, context.getResources().getString(R.string.medication_nickname), mModel.getNickname(), true, true,
                    1, new AlertDialog.OnDialogButtonClickListener() {

                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (isPositive) {
                    	 changeInfo=true;

                        if (mDialog.getmEditText() != null) {
                            String newName = mDialog.getmEditText().getText().toString().trim();
                            tvNickName.setText(newName);
                            mModel.setNickname(newName);
                        }
                    }
                }
            });
            mDialog.show();
        } else if (id == R.id.ll_medication_strength) {
            mDialog = new AlertDialog(context, context.getResources().getString(R.string.medication_strength), mModel.getStrength(), true, true,
                    1, new AlertDialog.OnDialogButtonClickListener() {

                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    // Unlike the name and nickname dialogs, changeInfo is set only when the edit
                    // text exists.
                    if (isPositive && mDialog.getmEditText() != null) {
                        changeInfo=true;
                        String strength = mDialog.getmEditText().getText().toString().trim();
                        tvStrength.setText(strength);
                        mModel.setStrength(strength);
                    }

                }
            });
            mDialog.show();
        } else if (id == R.id.ll_medication_frequency) {
            // With a null careeId the overload without it is used, so the child receives careeId
            // only when there is one; its result returns under REQUSE_CODE_FREQUENCY.
            if(careeId==null){
                toActivity(MedicationFrequencyActivity.createIntent(MedicationDetailActivity.this,mModel), REQUSE_CODE_FREQUENCY, true);
            }else {
                toActivity(MedicationFrequencyActivity.createIntent(MedicationDetailActivity.this, mModel,careeId), REQUSE_CODE_FREQUENCY, true);
            }
        } else if (id == R.id.ll_medication_dose) {
            if(careeId==null){
                // The child gets the current dose value and unit; onActivityResult reads its
                // answer back under REQUSE_CODE_DOSE.
                toActivity(MedicationDoseActivity.createIntent(MedicationDetailActivity.this, mModel.getDoseValue(), mModel.getDoseUnit()),
                        REQUSE_CODE_DOSE,true);
            }else{
                toActivity(MedicationDoseActivity.createIntent(MedicationDetailActivity.this, mModel.getDoseValue(), mModel.getDoseUnit(),careeId),
                        REQUSE_CODE_DOSE,true);
            }
        } else if (id == R.id.ll_medication_offset) {
            // Splits the signed offset into a magnitude string and a "Before" or "After" token,
            // the same tokens onActivityResult compares against. A zero offset sends empty strings
            // for both.
            String offsetTime = "";
            String offsetDirection = "";
            if(mModel.getOffset()<0){
                offsetTime=String.valueOf(mModel.getOffset()).substring(1);
                offsetDirection = "Before";
            } else if (mModel.getOffset()>0){
                offsetTime=String.valueOf(mModel.getOffset());
                offsetDirection = "After";
            }
            if(careeId==null){
                toActivity(MedicationOffsetActivity.createIntent(MedicationDetailActivity.this, offsetTime, offsetDirection),
                        REQUSE_CODE_OFFSET,true);
            }else {
                toActivity(MedicationOffsetActivity.createIntent(MedicationDetailActivity.this, offsetTime, offsetDirection, careeId),
                        REQUSE_CODE_OFFSET, true);
            }
        } else if (id == R.id.ll_medication_route) {
            // The picker built in initData is shown from the clicked row.
            pvRout.show(v);
        }
    }

    /**
     * 主要用于选择器
     *
     * @param dateList
     * @param position
     */
    private void initTimePickerUnit(ArrayList<String> dateList, int position) {
        pvRout = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                changeInfo=true;
                Bundle args = new Bundle();
                args.putInt("VALUE_UNIT", options1);
                Message msg = new Message();
                msg.what = MSG_SELECTED_MEDICATION_ROUT;
                msg.setData(args);
                mHandler.sendMessage(msg);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        
                    }
                })
                .setLabels(null, null, null)
                .build();
        pvRout.setSelectOptions(position);
        // Only the first column is given data, so only options1 carries a choice.
        pvRout.setNPicker(dateList, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Only RESULT_OK results count; a cancelled child leaves the model and changeInfo as they
        // were. changeInfo is set before the switch, so any request code with RESULT_OK marks the
        // form changed.
        if (resultCode==RESULT_OK) {
            changeInfo=true;
            switch (requestCode) {
                case REQUSE_CODE_FREQUENCY: {
                    // These extra keys must match the ones the frequency activity puts in its
                    // result. After the model is updated, the label is rebuilt through
                    // getFrequencyUnitIndex in the same form as initData.
                    String frequencyUnit = intent.getExtras().getString("RESULT_FREQUENCY_UNIT");
                    int frequencyValue = intent.getExtras().getInt("RESULT_FREQUENCY_VALUE");
                    String reminders[] = intent.getExtras().getStringArray("RESULT_REMINDER");
                    mModel.setFrequencyValue(frequencyValue);
                    mModel.setFrequencyUnit(frequencyUnit);
                    mModel.setReminderTimes(reminders);

                    String frequencyArr[] = getResources().getStringArray(R.array.medication_frequency);
                    String value = mModel.getFrequencyValue()+" x "+ frequencyArr[mModel.getFrequencyUnitIndex()];
                    tvFrequency.setText(value);
                    break;
                }
                case REQUSE_CODE_DOSE: {
                    // Both dose extras are strings; the label is the count, a space, then the unit
                    // label at getDouseUnitIndex.
                    String unit = intent.getExtras().getString("INTENT_VALUE_DOSE_UNIT");
                    String count = intent.getExtras().getString("INTENT_VALUE_DOSE_COUNT");
                    mModel.setDoseUnit(unit);
                    mModel.setDoseValue(count);
                    String unitArr[] = getResources().getStringArray(R.array.medication_unit);
                    tvDose.setText(count + " " + unitArr[mModel.getDouseUnitIndex()]);
                    break;
                }
                case REQUSE_CODE_OFFSET:{
                    String minutes=intent.getExtras().getString("INTENT_VALUE_OFFSET_TIME");
                    String position=intent.getExtras().getString("INTENT_VALUE_OFFSET_DIRECTION");
                    // The direction token picks the sign. "Before" with "15" parses "-15" to -15,
                    // and "After" parses "+15" to 15, since Integer.parseInt accepts a leading
                    // plus. Any other token leaves the offset unchanged and shows the raw token
                    // after the minutes.
                    if (position.equals("Before")){
                        mModel.setOffset(Integer.parseInt("-"+minutes));
                        position=getString(R.string.before);
                    }else if (position.equals("After")){
                        mModel.setOffset(Integer.parseInt("+"+minutes));
                        position=getString(R.string.after);
                    }
                    tvOffset.setText(minutes+" "+getString(R.string.unit_mins)+" "+position);
                    break;
                }
                default:
                    break;
            }
            
        }
        // Every result, handled or not, is passed on to the superclass afterwards.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /* (non-Javadoc)
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long clicks unconsumed; no view here registers this listener.
        return false;
    }

    @Override
    public void onReturnClick(View view) {
            // The back icon finishes at once, without the unsaved-changes prompt that
            // onBackPressed shows.
            finish();
    }

    @Override
    public void onForwardClick(View view) {
        super.onForwardClick(view);
        saveAndExit();
    }
    
    @Override
    public void onBackPressed() {
        // With no edits the activity leaves directly; otherwise a give_up dialog asks first and
        // finish runs only on the positive button.
        if (!changeInfo){
            super.onBackPressed();
            return;
        }
        new AlertDialog(MedicationDetailActivity.this, null,getString(R.string.give_up),getString(R.string.ok),getString(R.string.cancel),0, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                if(isPositive){
                    finish();
                }
            }
        }).show();

    }

    /**
     * 结束页面 save and exit
     */
    private void saveAndExit(){
        // Validation reads the displayed labels, not the model. An empty name or dose shows a
        // toast and sends nothing.
        if(TextUtils.isEmpty(tvName.getText())){
            showShortToast(R.string.tips_mname_empty);
            return;
        }else if (TextUtils.isEmpty(tvDose.getText())){
            showShortToast(R.string.tips_dose_empty);
            return;
        }else {
            // A blank nickname takes the name. The name test is always true here because empty
            // names return above.
            if (TextUtils.isEmpty(tvNickName.getText())&(!TextUtils.isEmpty(tvName.getText()))){
                mModel.setNickname(tvName.getText().toString());
            }
            String userId = ApplicationController.getInstance().getCurrentUserId();
            // A model that already has a medication id is updated by PUT to URL_MEDICATION_PUT,
            // formatted with the user id and that id. Otherwise it is created by POST.
            // onHttpResponse tells the two replies apart by request code.
            if(mModel.getMedicationId()!=null){
                String substring= String.format(HttpRequest.URL_MEDICATION_PUT, userId,mModel.getMedicationId());
                // careeId is appended as a GiveeId query parameter only when it is not null;
                // careeId "c1" makes the URL end in "?GiveeId=c1".
                if(careeId!=null){
                    substring=substring+"?GiveeId="+careeId;
                }
                HttpRequest.put(mModel, substring, HttpRequest.REQUEST_CODE_USER_MEDICATION_PUT, this);
                showLoading();
            }else {
                String substring= String.format(HttpRequest.URL_MEDICATION_POST, userId);
                if(careeId!=null){
                    substring=substring+"?GiveeId="+careeId;
                }
                HttpRequest.post(mModel,substring , HttpRequest.REQUEST_CODE_USER_MEDICATION_POST, this);
                showLoading();
            }
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String response,Exception exception) {
            hideLoading();
            JSONObject obj = null;
            try {
                // The reply is parsed before the request code is looked at, so error handling is
                // the same for POST and PUT.
                obj = JSON.parseObject(response);
                Integer errorCode = obj.getInteger("errorCode");
                String description = obj.getString("description");
                // Error code 100000 clears the saved user and shows a dialog whose callback opens
                // LoginActivity and finishes this screen.
                if (errorCode != null && errorCode == 100000) {
                    hideLoading();
                    //Session验证错误
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context,null, getString(R.string.tips_session_validation_error),false,
                            100000, false,
                            new AlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                    if (requestCode == 100000) {
                                        intent=LoginActivity.createIntent(context);
                                        toActivity(intent);
                                        finish();
                                    }
                                }
                            }).show();
                    return;
                }
                // Any other error code that comes with a description goes to
                // HttpRequest.showHttpErrorInfo, and the save stops there.
                if(errorCode!=null&(description!=null)){
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode,context);
                    return;
                }

            }catch (Exception e){
                hideLoading();
                e.printStackTrace();
                showShortToast(R.string.request_failed);
                Log.e(TAG, "onHttpResponse pase JSON error. Request Code="+requestCode);
                return;
            }

            // 102: medication added
            if(requestCode==HttpRequest.REQUEST_CODE_USER_MEDICATION_POST){
                if(response==null){
                    showShortToast(R.string.save_failed);
                    return;
                }

                // A successful POST reply carries the new MedicationId. When present, it is stored
                // in the model and the model is posted under "EVENT_MEDICATION_ADD"; the activity
                // finishes either way, but with no event if the id is missing.
                String medicationId = obj.getString("MedicationId");
                if (medicationId != null) {
                    mModel.setMedicationId(medicationId);
                    EventBus.getDefault().post(mModel, "EVENT_MEDICATION_ADD");
                }
                finish();
            }

            // 104: medication edited
            if(requestCode==HttpRequest.REQUEST_CODE_USER_MEDICATION_PUT){
                if(response==null){
                    showShortToast(R.string.save_failed);
                    return;
                }
                // A successful PUT posts the edited model under "EVENT_MEDICATION_EDIT" for
                // subscribers, then finishes.
                EventBus.getDefault().post(mModel, "EVENT_MEDICATION_EDIT");
                finish();
            }


    }

    //-----------------interface event handle-----------------------

    @Override
    public void leftClick() {
        // The left top-bar button goes through onBackPressed, so the unsaved-changes prompt
        // applies, unlike onReturnClick.
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // The right top-bar button saves, as onForwardClick does.
        saveAndExit();
    }

    @Override
    public void subClick() {

    }
}
