/*
 * Shows the current user's alarms, or those of a care recipient when a careeId extra is present,
 * and keeps them in step with the server. Every network reply comes back to onHttpResponse, which
 * branches on the request code to refill, prune or reload the shared alarmList that the adapter
 * displays. Delete and on/off actions arrive as EventBus events and are sent as DELETE and PUT
 * requests. Adding and editing happen in DeviceAlarmUpdateActivity, and the list is reloaded when
 * that screen returns RESULT_OK. For the user's own alarms, each loaded list is passed to
 * SyncQiwoDataUtils.SyncClock when connected and written to the local cache otherwise.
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
import com.telveno.coco.adapter.AlarmAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.AlarmModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.CacheCallBack;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.AlertDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DeviceAlarmActivity extends BaseActivity implements CacheCallBack<AlarmModel>, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener, TopBarView.TopBarListener {
    private static final int DIALOG_ALARM_DELETE = 1;
    /**
     * Request codes passed to toActivity and matched in onActivityResult; they share the value 1
     * with DIALOG_ALARM_DELETE, but that one is only used as a dialog code.
     */
    private static final int REQUEST_TO_ALARM_ADD = 1;
    private static final int REQUEST_TO_ALARM_EDIT = 2;
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private AlarmAdapter adapter;
    /**
     * The adapter receives this same list object in initData, so it is always cleared and refilled
     * in place, followed by notifyDataSetChanged.
     */
    private List<AlarmModel> alarmList = new ArrayList<>();
    /**
     * Set when a delete is confirmed and removed from alarmList once the DELETE reply arrives.
     */
    private AlarmModel deleteModel;
    private ListView lvAlarm;
    private TopBarView topbar;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceAlarmActivity.class);
    }

    public static Intent createIntent(Context context, String careeId) {
        // The careeId is stored under the key from getPageCareeId(), and onCreate reads it back
        // under the same key.
        return new Intent(context, DeviceAlarmActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarms);
        // Registration lets the two @Subscriber methods receive item events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Null when started through the one-argument createIntent; a null careeId selects the
        // user's own alarms in every request and branch below.
        this.careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void initView() {
        this.lvAlarm = findView(R.id.lv_alarm);
        this.topbar = findView(R.id.topbar);
        this.topbar.setTopBarListener(this);
        // Only the care-recipient variant gets the add icon and the blue and white top bar
        // styling.
        if (this.careeId != null) {
            this.topbar.setRightImage(R.drawable.topbar_add_white);
            this.topbar.setBackgroundColor(getResources().getColor(R.color.blue));
            this.topbar.setTitleColor(getResources().getColor(R.color.white));
            this.topbar.setBackIconColor(getResources().getColor(R.color.white));
            this.topbar.setSubIconColor(getResources().getColor(R.color.white));
        }
    }

    public void initData() {
        this.adapter = new AlarmAdapter(this, R.layout.listitem_alarm, this.alarmList);
        this.lvAlarm.setAdapter(this.adapter);
        // A tap opens the editor only while the adapter is in edit mode, which subClick toggles;
        // the chosen alarm is passed as a one-element list.
        this.lvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (DeviceAlarmActivity.this.adapter.getEditable()) {
                    ArrayList list = new ArrayList<>();
                    list.add(DeviceAlarmActivity.this.alarmList.get(position));
                    if (DeviceAlarmActivity.this.careeId == null) {
                        DeviceAlarmActivity.this.intent = DeviceAlarmUpdateActivity.createIntent(DeviceAlarmActivity.this.context, "EDIT", list);
                    } else {
                        DeviceAlarmActivity.this.intent = DeviceAlarmUpdateActivity.createIntent(DeviceAlarmActivity.this.context, "EDIT", list, DeviceAlarmActivity.this.careeId);
                    }
                    // REQUEST_TO_ALARM_EDIT makes onActivityResult reload the list after a
                    // successful edit.
                    DeviceAlarmActivity.this.toActivity(DeviceAlarmActivity.this.intent, REQUEST_TO_ALARM_EDIT, true);
                }
            }
        });
        getAlarms();
    }

    public void initEvent() {
    }

    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Only replies that contain "errorCode" after the first character are parsed as an error
        // object; all others go straight to the request-code branches.
        if (resultJson != null && resultJson.indexOf("errorCode") > 0) {
            try {
                JSONObject reply = JSON.parseObject(resultJson);
                Integer errorCode = reply.getInteger("errorCode");
                String description = reply.getString("description");
                // Error code 100000 gets the session-validation message: the saved user is
                // cleared, and the dialog's button opens LoginActivity and closes this screen.
                if (errorCode != null && errorCode.intValue() == 100000) {
                    hideLoading();
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(this.context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {
                                DeviceAlarmActivity.this.intent = LoginActivity.createIntent(DeviceAlarmActivity.this.context);
                                DeviceAlarmActivity.this.toActivity(DeviceAlarmActivity.this.intent);
                                DeviceAlarmActivity.this.finish();
                            }
                        }
                    }).show();
                    return;
                }
                // Any other error that carries both a code and a description ends handling here; a
                // code without a description falls through to the normal branches.
                if (errorCode != null && description != null) {
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode, this.context);
                    return;
                }
            } catch (Exception parseError) {
                hideLoading();
                parseError.printStackTrace();
                showShortToast(R.string.request_failed);
                LogUtil.getInstance().e("onHttpResponse pase JSON error. Request Code=>" + requestCode);
                return;
            }
        }
        if (requestCode == HttpRequest.REQUEST_CODE_ALARM_GET) {
            hideLoading();
            if (resultJson == null) {
                showShortToast(R.string.request_failed);
                return;
            }
            // A null parse result leaves the list empty, but the sync or cache step and the
            // refresh still run.
            List<AlarmModel> alarms = com.telveno.library.util.JSON.parseArray(resultJson, AlarmModel.class);
            this.alarmList.clear();
            if (alarms != null) {
                for (AlarmModel alarm : alarms) {
                    // Repeating alarms are listed as received; one-time alarms are compared with
                    // the current time.
                    if (!alarm.getRepeat()) {
                        String date = alarm.getDate();
                        // Strips AM/PM markers (both English and Chinese) so the time can be
                        // joined to the date. For example, "07/04/2024" plus "8:30 PM" gives
                        // "07/04/2024 20:30:00". A 12-hour time is converted to 24-hour form, 12 AM
                        // to hour 0.
                        String formattedTime = TimeUtil.getFormattedTime(this.context, alarm.getTime());
                        String time24 = formattedTime.replaceAll("PM", "").trim().replaceAll("AM", "").trim().replaceAll("上午", "").trim().replaceAll("下午", "").trim();
                        // Only a string that lost a marker is converted. For example, "12:40 下午"
                        // becomes "12:40", and 12 % 12 + 12 gives hour 12.
                        if (!time24.equals(formattedTime)) {
                            String[] parts = time24.split(":");
                            time24 = (Integer.parseInt(parts[0].trim()) % 12 + (formattedTime.contains("PM") || formattedTime.contains("下午") ? 12 : 0)) + ":" + parts[1];
                        }
                        try {
                            String dateTime = date + " " + time24 + ":00";
                            LogUtil.getInstance().i("alarm format date: " + dateTime);
                            // Future alarms are listed unchanged. Past alarms are still listed but
                            // marked inactive, and only in the local model, since no request is
                            // sent for them here.
                            if (TimeUtil.parseDate2(dateTime).getTime() - System.currentTimeMillis() > 0) {
                                this.alarmList.add(alarm);
                            } else {
                                alarm.setActive(false);
                                this.alarmList.add(alarm);
                            }
                        } catch (ParseException parseError) {
                            parseError.printStackTrace();
                        }
                    } else {
                        this.alarmList.add(alarm);
                    }
                }
            }
            // Care-recipient lists are neither synced nor cached.
            if (this.careeId == null) {
                if (ApplicationController.getInstance().isConnected()) {
                    SyncAlarmToQiwo();
                } else {
                    saveCahceAlarms();
                }
            }
            this.adapter.notifyDataSetChanged();
        } else if (requestCode == HttpRequest.REQUEST_CODE_ALARM_DELETE) {
            LogUtil.getInstance().d("delete alarm result:" + resultJson);
            hideLoading();
            if (resultJson == null) {
                showShortToast(R.string.request_failed);
                return;
            }
            // The reply body is checked only for null; the removal uses the model saved when the
            // delete was confirmed.
            this.alarmList.remove(this.deleteModel);
            this.adapter.notifyDataSetChanged();
        } else if (requestCode == HttpRequest.REQUEST_CODE_ALARM_PUT) {
            hideLoading();
            // After a PUT, the list is reloaded from the server rather than patched locally.
            getAlarms();
        }
    }

    public void onReturnClick(View view) {
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public Class<AlarmModel> getCacheClass() {
        return AlarmModel.class;
    }

    public String getCacheGroup() {
        // Cache entries are grouped per user id, so alarms cached for one account are kept apart
        // from another's.
        return "alarms=" + ApplicationController.getInstance().getCurrentUserId();
    }

    public String getCacheId(AlarmModel alarmModel) {
        return alarmModel == null ? null : alarmModel.getId() + "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only after a successful add (1) or edit (2).
        if (resultCode == RESULT_OK && (requestCode == REQUEST_TO_ALARM_ADD || requestCode == REQUEST_TO_ALARM_EDIT)) {
            LogUtil.getInstance().e("onActivityResult");
            getAlarms();
        }
    }

    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

    @Subscriber(tag = "EVENT_ALARM_ITEM_DELETE")
    public void itemDeletedClicked(final AlarmModel alarmModel) {
        this.deleteModel = alarmModel;
        new AlertDialog(this.context, null, getString(R.string.confirm_delete), getString(R.string.confirm), getString(R.string.cancel), DIALOG_ALARM_DELETE, new AlertDialog.OnDialogButtonClickListener() {
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                if (isPositive) {
                    DeviceAlarmActivity.this.delAlarms(alarmModel.getId());
                }
            }
        }).show();
    }

    @Subscriber(tag = "EVENT_ALARM_ITEM_CHECK_CHANGED")
    public void itemCheckChanged(AlarmModel alarmModel) {
        LogUtil.getInstance().e("itemCheckChanged");
        upadateAlarms(alarmModel);
    }

    /**
     * The URL pattern is filled with the current user id. For a care recipient, the careeId is
     * appended as the GiveeId query parameter; delAlarms and upadateAlarms build their URLs the
     * same way.
     */
    private void getAlarms() {
        String currentUserId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_ALARMS_GET, new Object[]{currentUserId});
        if (this.careeId != null) {
            url = url + "?GiveeId=" + this.careeId;
        }
        showLoading();
        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_ALARM_GET, this);
    }

    /**
     * The request is sent only after the user confirms in itemDeletedClicked; the reply hides the
     * loading view in onHttpResponse.
     */
    private void delAlarms(String alarmId) {
        String currentUserId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_ALARMS_DELETE, new Object[]{currentUserId, alarmId});
        if (this.careeId != null) {
            url = url + "?GiveeId=" + this.careeId;
        }
        HttpRequest.delete(null, url, HttpRequest.REQUEST_CODE_ALARM_DELETE, this);
        showLoading();
    }

    private void upadateAlarms(AlarmModel alarmModel) {
        LogUtil.getInstance().e("upadateAlarms");
        String currentUserId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_ALARMS_PUT, new Object[]{currentUserId, alarmModel.getId()});
        if (this.careeId != null) {
            url = url + "?GiveeId=" + this.careeId;
        }
        // Only when an alarm is switched on is its date checked: if that time on its stored date
        // has already passed, the date is moved forward before the PUT.
        if (alarmModel.getActive()) {
            String time = alarmModel.getTime();
            Object time24 = "";
            if (time.contains("PM")) {
                String[] split = time.split("PM")[0].split(":");
                String minutes = split[1];
                // 12-hour PM time to 24-hour hour (12 PM stays 12)
                time24 = String.format("%02d", new Object[]{Integer.valueOf(Integer.parseInt(split[0]) % 12 + 12)}) + ":" + minutes;
            } else {
                // An AM time keeps its hour as written, except "12:15 AM" becomes "00:15".
                String am = time.split("AM")[0];
                if (time.contains("AM") && am.trim().startsWith("12:")) {
                    am = "00" + am.substring(am.indexOf(':'));
                }
                time24 = am;
            }
            try {
                String dateTime = alarmModel.getDate() + " " + time24 + ":00";
                LogUtil.getInstance().i("alarm update date: " + dateTime);
                // If, for example, the alarm is set for 08:00 on its stored date and it is now
                // later that day, the stored date is replaced with TimeUtil.moveDateDay2(date, 1).
                if (TimeUtil.parseDate2(dateTime).getTime() - System.currentTimeMillis() < 0) {
                    alarmModel.setDate(TimeUtil.moveDateDay2(alarmModel.getDate(), 1));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The whole model is sent, including any shifted date; the reply triggers a full reload in
        // onHttpResponse.
        HttpRequest.put(alarmModel, url, HttpRequest.REQUEST_CODE_ALARM_PUT, this);
        showLoading();
    }

    private List<AlarmModel> getCacheAlarms() {
        // Reads up to getCacheCount() entries of this user's group, starting at index 0.
        return CacheManager.getInstance().getList(getCacheClass(), getCacheGroup(), 0, getCacheCount());
    }

    private void saveCahceAlarms() {
        if (this.alarmList == null) {
            LogUtil.getInstance().e("saveCache  cacheCallBack == null || newList == null || newList.isEmpty() >> return;");
            return;
        }
        // Keyed by string id in list order; alarms that are null or have no id are skipped, and a
        // repeated id keeps the later alarm at the first one's position.
        LinkedHashMap alarmsById = new LinkedHashMap();
        for (AlarmModel alarm : this.alarmList) {
            if (!(alarm == null || alarm.getId() == null)) {
                alarmsById.put(getCacheId(alarm), alarm);
            }
        }
        // A failed save is only logged; the screen keeps showing the loaded list.
        try {
            CacheManager.getInstance().saveList(getCacheClass(), getCacheGroup(), alarmsById, 0, getCacheCount());
        } catch (Exception e) {
            LogUtil.getInstance().i("Save member cache false.");
            e.printStackTrace();
        }
    }

    public void SyncAlarmToQiwo() {
        SyncQiwoDataUtils.SyncClock(this.alarmList);
    }

    public void leftClick() {
        onBackPressed();
    }

    public void rightClick() {
        // The list is capped at five alarms: at five or more, a notice replaces the add screen.
        if (this.alarmList.size() >= 5) {
            new AlertDialog(this.context, null, getString(R.string.tips_alarm_max), false, 0, this).show();
        } else if (this.careeId == null) {
            this.intent = DeviceAlarmUpdateActivity.createIntent(this.context, "ADD");
            toActivity(this.intent, REQUEST_TO_ALARM_ADD, true);
        } else {
            this.intent = DeviceAlarmUpdateActivity.createIntent(this.context, "ADD", this.careeId);
            toActivity(this.intent, REQUEST_TO_ALARM_ADD, true);
        }
    }

    public void subClick() {
        // Toggles the adapter's edit mode and swaps the sub icon between edit and confirm, using
        // white icons for the care-recipient styling.
        if (this.adapter.getEditable()) {
            this.adapter.setEditable(false);
            this.topbar.setSubImage(TextUtils.isEmpty(this.careeId) ? R.mipmap.topbar_edit : R.drawable.topbar_edit_white);
        } else {
            this.topbar.setSubImage(TextUtils.isEmpty(this.careeId) ? R.drawable.topbar_ok : R.drawable.topbar_ok_white);
            this.adapter.setEditable(true);
        }
        this.adapter.notifyDataSetChanged();
    }

    public int getCacheCount() {
        // Used as the cache limit on both read and save, so at most 200 alarms are kept.
        return 200;
    }
}
