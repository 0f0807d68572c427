/*
 * Shows and edits the health care proxies stored in a user's profile. By default they belong to
 * the signed-in user; when the launching intent carries a caree id, they belong to that caree,
 * selected through a GiveeId query parameter. Every change goes through the server: initData
 * issues a profile GET, and additions and removals PUT a whole new proxy array. A successful add
 * or remove triggers another GET, whose result replaces contactList in place so the adapter
 * sharing that list refreshes. Deletions arrive as EventBus events from list rows, additions come
 * back from MemberActivity through onActivityResult, and leaving returns the last fetched proxy
 * ids to the caller.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.adapter.EmergencyContactAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.AddEmergencyBean;
import com.telveno.coco.model.EmergencyContactModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.CacheCallBack;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HealthCareActivity extends BaseActivity implements CacheCallBack<EmergencyContactModel>,
        OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener, TopBarView.TopBarListener{
    private static final String TAG = "HealthCareActivity";
    private TopBarView topbar;
    private ListView lvEmergencyContact;
    private List<EmergencyContactModel> contactList = new ArrayList<>();
    private EmergencyContactAdapter adapter;
    private boolean editable = false;
    /**
     * Comma-joined user ids of the current contacts, rebuilt on each add click and passed to the
     * member picker.
     */
    private String emergencyIds="";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    private static final int DIALOG_EMERGENCY_CONTACT_DELETE = 1;
    /**
     * Last profile parsed from a code-70 response; back() reads its proxy ids, so until a fetch
     * succeeds the caller receives an empty array.
     */
    private UserModel mUserModel = null;
    public static Intent createIntent(Context context) {
        return new Intent(context, HealthCareActivity.class);
    }
    /**
     * Puts the caree id under the key supplied by the application controller; onCreate reads it
     * back with the same key, so both sides must use getPageCareeId().
     */
    public static Intent createIntent(Context context,String careeId) {
        return new Intent(context, HealthCareActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(),careeId);
    }

    /**
     * Shares the value 1 with the dialog code above, which is harmless because activity request
     * codes and dialog codes are matched in separate callbacks.
     */
    private static final int REQUEST_TO_EMERGENCY_CONTACT_ADD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_health_care);
        // Registration lets itemDeletedClicked receive row delete events; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        lvEmergencyContact = findView(R.id.lv_emergency_contacts);
        topbar = this.findViewById(R.id.topbar);
        // A non-null caree id selects the white icon set on a blue bar, and subClick keeps using
        // white icons in that case.
        if (careeId != null) {
            topbar.setRightImage(R.drawable.topbar_add_white);
            topbar.setSubImage(R.drawable.topbar_edit_white);
            topbar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void initData() {
        // The adapter holds this same contactList instance, which is why responses mutate the list
        // rather than replacing it.
        adapter = new EmergencyContactAdapter(this, R.layout.emergency_contacts_item_view,
                contactList,"FROM_HEALTH_CARE");
        lvEmergencyContact.setAdapter(adapter);
        lvEmergencyContact.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getHealthCareTeam();
    }

    @Override
    public void initEvent() {
        topbar.setTopBarListener(this);
        lvEmergencyContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception error) {
        LogUtil.getInstance().d("resultJson = " + result);
        // The add response (71) skips all error parsing and simply refetches, so errors in that
        // response are not reported here.
        if(requestCode==71){//Update Directives HealthCareProxies and profile
            getHealthCareTeam();
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            Integer errorCode = jsonObject.getInteger("errorCode");
            String description = jsonObject.getString("description");
            // 100000 means the session token was rejected. The stored user is cleared, and a
            // non-cancelable dialog sends the user to login and closes this screen.
            if (errorCode != null && errorCode == 100000) {// Token error
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(
                        R.string.tips_session_validation_error), false,
                        100000, false, new AlertDialog.OnDialogButtonClickListener() {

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
            } else if (errorCode != null & description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        }catch (Exception e){
            hideLoading();
            e.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG,"onHttpResponse pase JSON error. Request Code=>"+requestCode);
            return;
        }


        if(requestCode == 70){// Get Profile
            hideLoading();
            if (result == null) {
                showShortToast(R.string.request_failed);
                return;
            } else if (result != null && result.equals("{success:true}")) {
                return;
            }
            UserModel userModel = JSON.parseObject(result, UserModel.class);
            mUserModel = userModel;
            if(userModel!=null&&userModel.getAdvMedDirectives()!=null&&userModel.getAdvMedDirectives().getHealthCareProxyDetails()!=null) {
                List<EmergencyContactModel> newlist = userModel.getAdvMedDirectives().getHealthCareProxyDetails();
                if(newlist!=null) {
                    // Empties the list in place before refilling it. When the profile has no proxy
                    // details, the else branch clears the list, so removing the last proxy also
                    // empties the screen.
                    contactList.removeAll(contactList);
                    contactList.addAll(newlist);
                    adapter.notifyDataSetChanged();
                    LogUtil.getInstance().d("contactList = " + contactList);
                }
            }else{
                contactList.removeAll(contactList);
                adapter.notifyDataSetChanged();
            }
        }else if(requestCode == 72){
            // After a delete PUT, a null result stops with a toast; otherwise the list is reloaded
            // from the server rather than edited locally.
            if(result == null) {// Remove failed
                hideLoading();
                showShortToast(R.string.request_failed);
                return;
            }
            getHealthCareTeam();
        }else if(requestCode == 73){
            if(result == null) {// Add failed
                showShortToast(R.string.request_failed);
                return;
            }
            getHealthCareTeam();
        }

    }

    @Override
    public void onReturnClick(View currentView) {
        back();
    }
    @Override
    public void onBackPressed() {
        back();
    }
    /**
     * Shared by the top bar return, leftClick and the system back key, so every exit delivers
     * RESULT_OK with the proxy id array under RESULT_VALUE.
     */
    private void back(){
        String[] healthCareProxies = new String[]{};
        if(mUserModel!=null&&mUserModel.getAdvMedDirectives()!=null&&mUserModel.getAdvMedDirectives().getHealthCareProxies()!=null) {
            healthCareProxies = mUserModel.getAdvMedDirectives().getHealthCareProxies();
        }
        intent = new Intent();
        intent.putExtra(RESULT_VALUE, healthCareProxies);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onForwardClick(View currentView) {
        switch (currentView.getId()) {
            default:
                break;
        }
    }

    @Override
    public Class<EmergencyContactModel> getCacheClass() {
        return EmergencyContactModel.class;
    }
    @Override
    public int getCacheCount() {
        return 20;
    }
    /**
     * Cache entries are grouped per signed-in user, e.g. "emergencyContacts=42" for user id 42,
     * and capped at 20 items by getCacheCount.
     */
    @Override
    public String getCacheGroup() {
        return "emergencyContacts" + "=" + ApplicationController.getInstance().getCurrentUserId();
    }
    @Override
    public String getCacheId(EmergencyContactModel cacheTemp) {
        if (cacheTemp == null) {
            return null;
        }
        return cacheTemp.getUserId() + "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_TO_EMERGENCY_CONTACT_ADD:
                    // Expects the picker to return a non-null intent whose RESULT_VALUE extra is
                    // the chosen contact's user id.
                    String contactId = data.getExtras().getString(RESULT_VALUE);
                    addEmergencyContact(contactId);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Receives delete events posted by list rows; the delete request is sent only after the user
     * confirms the dialog.
     */
    @Subscriber(tag = "EVENT_EMERGENCY_CONTACT_DELETE")
    public void itemDeletedClicked(final EmergencyContactModel model) {
        new AlertDialog(context, null, getString(R.string.dialog_content_emergency_contact_delete),
                true, DIALOG_EMERGENCY_CONTACT_DELETE, new AlertDialog.OnDialogButtonClickListener() {

            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                if (!isPositive) {
                    return;
                }
                delEmergencyContact(model.getUserId());
            }
        }).show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

    // TopBarListener
    @Override
    public void leftClick() {
        onBackPressed();
    }
    @Override
    public void rightClick() {
        // Builds ids with a trailing comma, e.g. contacts u1 and u2 give "u1,u2,", and the empty
        // string when there are none.
        emergencyIds="";
        if(contactList!=null&&contactList.size()>0){
            for (EmergencyContactModel contact : contactList) {
                emergencyIds+=contact.getUserId()+",";
            }
        }
        if(careeId==null) {
            toActivity(MemberActivity.createIntent(context, "INTENT_FROM_EMERGENCY", emergencyIds), REQUEST_TO_EMERGENCY_CONTACT_ADD, true);
        }else{
            toActivity(MemberActivity.createIntent(context, "INTENT_FROM_EMERGENCY", emergencyIds,true,careeId), REQUEST_TO_EMERGENCY_CONTACT_ADD, true);
        }
    }

    @Override
    public void subClick() {
        // Toggles the adapter's edit mode and swaps the sub icon between edit and confirm, using
        // white variants when a caree id is set. notifyDataSetChanged then redraws the rows in the
        // new mode.
        if (adapter.getEditable()) {
            adapter.setEditable(false);
            if(TextUtils.isEmpty(careeId)) {
                topbar.setSubImage(R.mipmap.topbar_edit);
            }else{
                topbar.setSubImage(R.drawable.topbar_edit_white);
            }
        } else {
            if(TextUtils.isEmpty(careeId)) {
                topbar.setSubImage(R.drawable.topbar_ok);
            }else{
                topbar.setSubImage(R.drawable.topbar_ok_white);
            }
            adapter.setEditable(true);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Every reload uses request code 70, which onHttpResponse routes to the profile-parsing
     * branch.
     */
    private void getHealthCareTeam(){
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String requestUrl = String.format(HttpRequest.URL_USER_PROFILE,userId);
        if(careeId!=null) {
            requestUrl = requestUrl + "?GiveeId=" + careeId;
        }
        HttpRequest.get(null,requestUrl,70,this);
        showLoading();
    }
    private void delEmergencyContact(String contactId){
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String requestUrl = String.format(HttpRequest.URL_USER_PROFILE,userId);
        if(careeId!=null){
            requestUrl +="?GiveeId="+careeId;
        }
        // Precondition: contactId matches exactly one entry, so exactly n-1 slots are filled; e.g.
        // [A, B, C] minus B gives [A, C]. If the id were absent, the last copy would index past
        // the array.
        String[] healthCareProxies = new String[contactList.size()-1];
        int j =0;
        for(int i =0 ;i<contactList.size(); i++ ){
            if(!contactList.get(i).getUserId().equals(contactId)){
                healthCareProxies[j]=contactList.get(i).getUserId();
                j++;
            }
        }
        AddEmergencyBean bean = new AddEmergencyBean();
        AddEmergencyBean.AdvMedDirectives advMedDirectives = new AddEmergencyBean.AdvMedDirectives();
        // Removing the only proxy sends null instead of an empty array.
        if ( healthCareProxies.length == 0){
            advMedDirectives.setHealthCareProxies(null);
        }else{
            advMedDirectives.setHealthCareProxies(healthCareProxies);
        }
        bean.setAdvMedDirectives(advMedDirectives);
        HttpRequest.put(bean,requestUrl,72,this);
        showLoading();
    }

    private void addEmergencyContact(String contactId){
        List<AddEmergencyBean.EmergencyContactModel> list = new ArrayList<>();
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String requestUrl = String.format(HttpRequest.URL_USER_PROFILE,userId);
        if(careeId!=null) {
            requestUrl = requestUrl + "?GiveeId=" + careeId;
        }
        // Sends both the id array and matching detail objects with the new id appended last, e.g.
        // [A, B] plus C gives [A, B, C]. Request code 71 makes the response trigger a reload.
        String[] healthCareProxies = new String[contactList.size()+1];

        AddEmergencyBean.EmergencyContactModel model ;
        for(int i=0 ;i<contactList.size();i++){

            model = new AddEmergencyBean.EmergencyContactModel();
            healthCareProxies[i] = contactList.get(i).getUserId();

            model.setUserId(contactList.get(i).getUserId());
            list.add(model);
        }
        model = new AddEmergencyBean.EmergencyContactModel();

        model.setUserId(contactId);
        list.add(model);
        healthCareProxies[contactList.size()] = contactId;

        AddEmergencyBean bean = new AddEmergencyBean();
        AddEmergencyBean.AdvMedDirectives advMedDirectives = new AddEmergencyBean.AdvMedDirectives();
        advMedDirectives.setHealthCareProxies(healthCareProxies);
        advMedDirectives.setHealthCareProxyDetails(list);
        bean.setAdvMedDirectives(advMedDirectives);
        HttpRequest.put(bean,requestUrl,71,this);
        showLoading();
    }

    /**
     * Reads up to getCacheCount() entries from the per-user group, starting at index 0.
     */
    private List<EmergencyContactModel> getCacheEmergencyContacts() {
        return CacheManager.getInstance().getList(getCacheClass(), getCacheGroup(), 0, getCacheCount());
    }
    private void saveCahceEmergencyContacts() {
        if (this.contactList == null) {
            Log.e(TAG,"saveCache  cacheCallBack == null || newList == null || newList.isEmpty() >> return;");
            return;
        }
        // Keyed by user id, so repeated ids collapse into one entry that keeps the first position
        // and the last object; otherwise insertion order follows contactList.
        LinkedHashMap<String, EmergencyContactModel> cacheMap = new LinkedHashMap<>();
        for (EmergencyContactModel cache : contactList) {
            if (cache != null) {
                cacheMap.put(getCacheId(cache), cache);
            }
        }
        CacheManager.getInstance().saveList(getCacheClass(), getCacheGroup(), cacheMap, 0, getCacheCount());
    }

}
