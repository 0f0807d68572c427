/*
 * Shows the signed-in user's medications, or those of a caree when a caree id arrives in the
 * launching intent, and lets the user add, edit and delete them. Medication rows are fetched with
 * HttpRequest into MedicationList, which the adapter shares, so each change to that list followed
 * by notifyDataSetChanged redraws the rows. Add, edit and delete events arrive over EventBus, and
 * a delete is confirmed in a dialog before a DELETE request whose reply triggers a fresh fetch.
 * Separately, each resume fetches the reminder copy of the medications into medicationList and
 * passes it to SyncQiwoDataUtils only when the stored medicine reminder setting is on.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.adapter.MedicationAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.Medication;
import com.telveno.coco.model.MedicationEntity;
import com.telveno.coco.model.RemindsModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MedicationActivity extends BaseActivity implements OnHttpResponseListener, TopBarView.TopBarListener {

    /**
     * Rows shown by the list view; the adapter holds this same list, so it must be changed in
     * place rather than replaced.
     */
    private List<Medication> MedicationList = new ArrayList<>();
    /**
     * Reminder entities from the settings endpoint, used only for syncing; the name differs from
     * MedicationList only in case.
     */
    private List<MedicationEntity> medicationList = new ArrayList<>();

    /**
     * Request code for the delete confirmation dialog; its listener checks only isPositive.
     */
    private static final int DIALOG_MEDICATION_DELETE = 1;

    /**
     * Passed to the adapter; no code in this class reads or writes it.
     */
    private SparseBooleanArray stateCheckedMap = new SparseBooleanArray();

    private TopBarView topbar;
    private ListView lvMedication;
    private MedicationAdapter adapter;
    private RemindsModel remindsModel;

    public static Intent createIntent(Context context){
        return new Intent(context, MedicationActivity.class);
    }
    public static Intent createIntent(Context context, String careeId){
        // With a null id no extra is added, so onCreate later reads null and the screen works for
        // the signed-in user.
        if(careeId==null) return new Intent(context, MedicationActivity.class);
        // The extra key comes from getPageCareeId, the same key onCreate reads back.
        return new Intent(context, MedicationActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(),careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_medication);

        // Registered here and unregistered in onDestroy before super, so the subscriber methods
        // run only while the activity exists.
        EventBus.getDefault().register(this);

        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        // initView must run first because it creates the adapter and starts the first fetch, and
        // later steps use topbar and the list view.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate has set remindsModel, which the success callback
        // reads.
        getMedicationList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        topbar = findViewById(R.id.topbar);
        lvMedication = findView(R.id.lv_medications);
        // Caree mode gets a blue bar with white title and icons.
        if(careeId!=null){
            topbar.setBackgroundColor(getResources().getColor(R.color.blue));
            topbar.setTitleColor(getResources().getColor(R.color.white));
            topbar.setBackIconColor(getResources().getColor(R.color.white));
            topbar.setSubIconColor(getResources().getColor(R.color.white));
            topbar.setRightIconColor(getResources().getColor(R.color.white));
        }
        adapter = new MedicationAdapter(this, R.layout.medication_item_view, MedicationList, stateCheckedMap);
        lvMedication.setAdapter(adapter);

        // The medication rows are fetched once here, not on resume; later changes arrive through
        // events or a re-fetch after delete.
        getMedications();
    }

    @Override
    public void initData() {
        remindsModel = SharedPreferencesUtils.getRemindsModel();
        // Falls back to a default model when nothing is stored, so getMedicineReminder can be
        // called without a null check.
        if (remindsModel == null){
            remindsModel = new RemindsModel();
        }
        LogUtil.getInstance().d("init remindsModel = " + remindsModel.toString());
    }

    @Override
    public void initEvent() {
        topbar.setTopBarListener(this);

        lvMedication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's Medication and a mode string go to the detail screen, plus the caree
                // id when one is set.
                if(careeId == null)
                    intent = MedicationDetailActivity.createIntent(context, MedicationList.get(position), "INTENT_FORM_MEDICATION_EDIT");
                else
                    intent = MedicationDetailActivity.createIntent(context, MedicationList.get(position),careeId,
                            "INTENT_FORM_MEDICATION_EDIT");
                toActivity(intent);
            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

        hideLoading();

        LogUtil.getInstance().d("resultJson = " + resultJson);

        // Any object reply other than one containing the literal {success:true} is read as an
        // error; an array such as [{...}] or a success object takes the else branch and is handled
        // by request code.
        if (resultJson.startsWith("{") && !resultJson.contains("{success:true}")) {
            try {
                JSONObject resultObject = JSON.parseObject(resultJson);

                Integer errorCode = resultObject.getInteger("errorCode");
                String description = resultObject.getString("description");
                // Error code 100000 means the session is invalid: the current user is cleared and
                // the dialog's only action sends the user to login and closes this screen.
                if (errorCode != null && errorCode == 100000) {
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context, null, getString(R.string.tips_session_validation_error),
                            false, 100000, false,
                            new AlertDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                    if (requestCode == 100000) {
                                        intent = LoginActivity.createIntent(context);
                                        toActivity(intent);
                                        finish();
                                    }
                                }
                            }).show();
                } else if (errorCode != null & description != null) {
                    // Other errors show a message only when both fields are present.
                    HttpRequest.showHttpErrorInfo(errorCode, context);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                LogUtil.getInstance().e("onHttpResponse pase JSON error. Request Code=>" + requestCode);
            }
        } else {
            if (requestCode == HttpRequest.REQUEST_CODE_USER_MEDICATION_GET) {

                List<Medication> list = JSON.parseArray(resultJson, Medication.class);
                LogUtil.getInstance().d("Medication list = " + list);

                // Clearing and refilling in place keeps the adapter's reference to the list valid.
                MedicationList.clear();
                MedicationList.addAll(list);
                adapter.notifyDataSetChanged();
            } else if (requestCode == HttpRequest.REQUEST_CODE_USER_MEDICATION_DELETE) {
                // After a delete the whole list is fetched again instead of removing the row
                // locally.
                getMedications();
            }
        }
    }


    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //************************ Event Notification Methods *************************************//
    @Subscriber(tag = "EVENT_MEDICATION_ADD")
    public void onMedicationAdd(Medication medication) {
        LogUtil.getInstance().i("onMedicationAdd");
        // The new item is appended without a server round trip, so it shows at the end until the
        // next full fetch.
        MedicationList.add(medication);
        adapter.notifyDataSetChanged();
    }

    @Subscriber(tag = "EVENT_MEDICATION_EDIT")
    public void onMedicationEdit(Medication medication) {
        // Finds the first row with the same medication id, for example index 2, and replaces it at
        // that position so order is kept; an unknown id changes nothing.
        int index = -1;
        for (Medication el : MedicationList) {
            if (medication.getMedicationId().equals(el.getMedicationId())) {
                index = MedicationList.indexOf(el);
                break;
            }
        }
        if (index != -1) {
            MedicationList.remove(index);
            MedicationList.add(index, medication);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscriber(tag = "EVENT_MEDICATION_DELETE")
    public void onMedicationDelete(Medication medication) {
        // The row is deleted only after the positive button; cancel returns without any request.
        new AlertDialog(context, null, getString(R.string.confirm_delete),
                getString(R.string.confirm), getString(R.string.cancel), DIALOG_MEDICATION_DELETE,
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (!isPositive) return;

                        deleteMedication(medication.getMedicationId());
                    }
                }).show();
    }

    private void deleteMedication(String medicationId) {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url;
        // The user id and medication id fill the URL template; in caree mode a GiveeId query
        // parameter is appended.
        if(careeId==null)url= String.format(HttpRequest.URL_MEDICATION_DELETE, userId, medicationId);
        else url= String.format(HttpRequest.URL_MEDICATION_DELETE, userId, medicationId)+"?GiveeId="+careeId;

        HttpRequest.delete(null, url, HttpRequest.REQUEST_CODE_USER_MEDICATION_DELETE, this);
        // The indicator is hidden again in onHttpResponse when the reply arrives.
        showLoading();
    }

    private void getMedications() {
        String userId = ApplicationController.getInstance().getCurrentUserId();

        String url;
        // Same URL rule as deleteMedication: a GiveeId parameter is added only in caree mode.
        if(careeId==null)url= String.format(HttpRequest.URL_MEDICATION_GET, userId);
        else url= String.format(HttpRequest.URL_MEDICATION_GET, userId)+"?GiveeId="+careeId;

        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_USER_MEDICATION_GET, this);
        showLoading();
    }

    private void getMedicationList() {
        String url = HttpRequest.URL_BASE + String.format("/setting/users/%1$s/reminder/med",
                ApplicationController.getInstance().getCurrentUserId());
        LogUtil.getInstance().i("url = " + url);

        // The reminder list for the signed-in user only; the caree id is not used here.
        RequestUtils.get(getActivity(), url, new HashMap<>(), 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("onSuccess result = " + result);
                // An empty result leaves the previous entities and skips the sync.
                if (!TextUtils.isEmpty(result)){
                    medicationList.clear();
                    // requireNonNull throws if parsing gives null, before the old list is filled.
                    medicationList.addAll(Objects.requireNonNull(com.telveno.library.util.JSON.parseArray(result, MedicationEntity.class)));
                    LogUtil.getInstance().d("medicationList = " + medicationList);

                    // With the reminder setting off, null is passed instead of the list.
                    if (remindsModel.getMedicineReminder()){
                        SyncQiwoDataUtils.SyncMedicine(context, medicationList);
                    } else {
                        SyncQiwoDataUtils.SyncMedicine(context, null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                LogUtil.getInstance().e("e = " + e.getMessage() + "\r\n"
                        + "onFailure code = " + errorCode + " & errorMsg = " + errorMsg);
            }
        });
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // A blank Medication opens the detail screen in add mode; the new item comes back through
        // the add event.
        if (careeId==null) toActivity(MedicationDetailActivity.createIntent(context, new Medication(), "INTENT_FORM_MEDICATION_ADD"));
        else toActivity(MedicationDetailActivity.createIntent(context, new Medication(), careeId,"INTENT_FORM_MEDICATION_ADD"));
    }

    @Override
    public void subClick() {
        // Toggles edit mode on the adapter and swaps the sub icon to match: edit icon when leaving
        // edit mode, ok icon when entering it.
        if (adapter.getEditable()) {
            adapter.setEditable(false);
            // A null or empty careeId selects the default icons, any other value selects the white
            // ones used on the blue caree bar.
            topbar.setSubImage((TextUtils.isEmpty(careeId))?R.mipmap.topbar_edit:R.drawable.topbar_edit_white);
        } else {
            adapter.setEditable(true);
            topbar.setSubImage((TextUtils.isEmpty(careeId))?R.drawable.topbar_ok:R.drawable.topbar_ok_white);
        }

        // Redraws the rows so they reflect the new editable state.
        adapter.notifyDataSetChanged();
    }

}
