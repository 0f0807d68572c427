/*
 * Lets the user pick one of three interface languages from a list and apply it system-wide.
 * initData builds the list with the row for the current default locale marked, and starts the
 * permission check that sets hasPermission. In the list bound by initEvent, a tap moves the mark
 * and stores the chosen Locale in locale. The commit button reads both: without permission it asks
 * again; otherwise it updates this app's resources, pushes the locale to the system through
 * reflection on a background thread, and moves on to WifiActivity.
 */
package com.telveno.coco.activity.common;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.ButterKnife;

import com.telveno.coco.activity.WifiActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.ui.AlertDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SystemSettingActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, SystemSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        ButterKnife.bind(this);
        // locale must be set here, before initData, because initData calls locale.toString() and
        // would throw on null; it starts as the current default and is later overwritten by list
        // taps.
        locale = Locale.getDefault();
        LogUtil.getInstance().d("local: " + locale);
        initData();
        // initView runs after initData, but initEvent must still follow initView, since it uses
        // mRadioGroup and btCommit, which are null until findView assigns them.
        initView();
        initEvent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//粘性
    }

    /**
     * Requested once in initData with request code 100; onRequestPermissionsResult only handles
     * 10086, so the answer to this request changes nothing here.
     */
    private String[] strings = new String[]{
            Manifest.permission.CHANGE_CONFIGURATION,
            Manifest.permission.SET_TIME_ZONE
    };
    RecyclerView mRadioGroup;//语言列表
    private Locale locale;
    Button btCommit;//提交保存按钮

    @Override
    public void initView() {
        mRadioGroup = findView(R.id.rg_language);
        btCommit = findView(R.id.bt_commit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRadioGroup.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20);
                }
            });
            mRadioGroup.setClipToOutline(true);//必须实现这个功能，否则圆角是不显示的
        }
    }

    /**
     * Each entry maps "value" to the label shown and "check" to a Boolean marking the selected
     * row. Positions 0, 1 and 2 are English, Español and 简体中文, and the click handler in initEvent
     * relies on that order.
     */
    private List<HashMap<String, Object>> languageList = new ArrayList<>();//语言list

    @Override
    public void initData() {
        ActivityCompat.requestPermissions(SystemSettingActivity.this, strings, 100);
        // Matches on the locale's string form: Locale.CHINA gives "zh_CN" and marks 简体中文, while
        // "zh_TW", "en_US" or "es_ES" all fall to the else branch and mark English.
        boolean zhCN = locale.toString().contains("zh_CN");
        if (zhCN) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("value", "English");
            map.put("check", false);
            languageList.add(map);
            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("value", "Español");
            map1.put("check", false);
            languageList.add(map1);
            HashMap<String, Object> map2 = new HashMap<>();
            map2.put("value", "简体中文");
            map2.put("check", true);
            languageList.add(map2);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("value", "English");
            map.put("check", true);
            languageList.add(map);
            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("value", "Español");
            map1.put("check", false);
            languageList.add(map1);
            HashMap<String, Object> map2 = new HashMap<>();
            map2.put("value", "简体中文");
            map2.put("check", false);
            languageList.add(map2);
        }
        requestMorePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the code used by requestMorePermissions and showExplainDialog is handled. The
            // result is re-checked through PermissionUtils against the whole PERMISSIONS array
            // instead of being read from grantResults.
            case 10086:
                Log.d("SystemSettingActivity", "permissions = " + permissions);
                PermissionUtils.onRequestMorePermissionsResult(this.context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        hasPermission = true;
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        // Either refusal callback leaves hasPermission false, so the next commit
                        // tap shows the failure toast and starts a new request.
                        hasPermission = false;
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        hasPermission = false;
                    }
                });
                break;
        }
    }

    /**
     * The same array is passed to the check, the request and the result evaluation, so a
     * permission added here takes part in all three.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks PERMISSIONS through PermissionUtils and reacts through three callbacks. Both paths
     * that ask again use request code 10086, so their answers land in onRequestPermissionsResult.
     */
    private void requestMorePermissions() {
        PermissionUtils.checkMorePermissions(this.context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                hasPermission = true;
                LogUtil.getInstance().d("refreshSystemAlertPermission");
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                // This path leaves hasPermission as it was and leaves the new request to the
                // dialog's button.
                showExplainDialog();
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                hasPermission = false;
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, 10086);
            }
        });
    }

    /**
     * False until a callback reports the permissions as held; the don't-ask callback here and both
     * refusal callbacks in onRequestPermissionsResult set it back to false.
     */
    private boolean hasPermission;

    private void showExplainDialog() {
        // Shows the permission explanation string; a button click requests PERMISSIONS again under
        // 10086, and the listener ignores the arguments it receives.
        new AlertDialog(this.context, null, getString(R.string.access_request_base),
                false, 0, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int context, boolean isChecked) {
                PermissionUtils.requestMorePermissions(SystemSettingActivity.this.context,
                        PERMISSIONS, 10086);
            }
        }).show();
    }

    @Override
    public void initEvent() {
        mRadioGroup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        int blueColor = getResources().getColor(R.color.blue);
        int whiteColor = getResources().getColor(R.color.white);
        int blackColor = getResources().getColor(R.color.black);

        // Reuses the Wi-Fi row layout. The lock icon is always hidden; the selected row gets a
        // blue background, white text and the checked icon, and the others get a white background,
        // black text and no icon.
        CommonAdapter<HashMap<String, Object>> adapter = new CommonAdapter<HashMap<String, Object>>(this, R.layout.item_wifi, languageList) {
            @Override
            protected void convert(ViewHolder holder, HashMap<String, Object> mobilePhones, int position) {
                //赋值
                holder.setText(R.id.tv_wifi_ssid, (String) mobilePhones.get("value"));
                // Unboxes the Boolean stored under "check"; every entry from initData holds one,
                // and an entry without it would throw a NullPointerException here.
                if ((boolean) mobilePhones.get("check")) {
                    holder.getView(R.id.iv_lock).setVisibility(View.GONE);
                    holder.getConvertView().setBackgroundColor(blueColor);
                    holder.setVisible(R.id.iv_wifi, true);
                    holder.setImageDrawable(R.id.iv_wifi, getResources().getDrawable(R.mipmap.icon_wifichecked));
                    holder.setTextColor(R.id.tv_wifi_ssid, whiteColor);
                } else {
                    holder.getView(R.id.iv_lock).setVisibility(View.GONE);
                    holder.getConvertView().setBackgroundColor(whiteColor);
                    holder.setVisible(R.id.iv_wifi, false);
                    holder.setTextColor(R.id.tv_wifi_ssid, blackColor);
                }
//                添加点击事件
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured at bind time, and notifyDataSetChanged
                        // rebinds every row with a fresh listener. Tapping row 1, for example,
                        // sets locale to Spanish, clears the other two checks and redraws Español
                        // in blue.
                        if (position == 0) {
                            locale = Locale.US;
                            HashMap<String, Object> map = languageList.get(0);
                            map.put("check", true);
                            HashMap<String, Object> map1 = languageList.get(1);
                            map1.put("check", false);
                            HashMap<String, Object> map2 = languageList.get(2);
                            map2.put("check", false);
                        } else if (position == 1) {
                            locale = new Locale("es");
                            HashMap<String, Object> map = languageList.get(0);
                            map.put("check", false);
                            HashMap<String, Object> map1 = languageList.get(1);
                            map1.put("check", true);
                            HashMap<String, Object> map2 = languageList.get(2);
                            map2.put("check", false);
                        } else {
                            locale = Locale.CHINA;
                            HashMap<String, Object> map = languageList.get(0);
                            map.put("check", false);
                            HashMap<String, Object> map1 = languageList.get(1);
                            map1.put("check", false);
                            HashMap<String, Object> map2 = languageList.get(2);
                            map2.put("check", true);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRadioGroup.setAdapter(adapter);

        //提交保存
        btCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermission) {
                    showToast(getString(R.string.access_request_permissions_fail));
                    requestMorePermissions();
                } else {
                    LogUtil.getInstance().d("locale = " + locale);
                    // Compares against the process default, not the marked row. Choosing English
                    // while the default is en_US skips both updates, so only the move to
                    // WifiActivity happens.
                    if (!Locale.getDefault().equals(locale)) {
                        LogUtil.getInstance().d("locale new ");
                        Configuration config = getResources().getConfiguration();
                        config.locale = locale;
                        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                        // setLanguage runs off the main thread and its outcome is not reported
                        // back; the activity moves on and finishes straight after starting it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                setLanguage(locale);
                            }
                        }).start();
                    }
                    toActivity(new Intent(SystemSettingActivity.this.context, WifiActivity.class), false);
                    finish();
                }
            }
        });
    }

    /**
     * Pushes the locale into the system-wide configuration. The platform activity-manager classes
     * are reached by name through reflection, since they are not in the public SDK. The current
     * configuration is fetched, given the new locale with userSetLocale set to true, and sent back
     * through updateConfiguration; BackupManager.dataChanged then flags the settings provider
     * package as changed.
     */
    public void setLanguage(Locale locale) {
        try {
            Class<?> clzIActMag = Class.forName("android.app.IActivityManager");
            Class<?> clzActMagNative = Class.forName("android.app.ActivityManagerNative");
            LogUtil.getInstance().d("clzIActMag = " + clzIActMag);
            LogUtil.getInstance().d("clzActMagNative = " + clzActMagNative);
            Method mtdActMagNative$getDefault = clzActMagNative.getDeclaredMethod("getDefault");
            // getDefault is static, so the receiver passed to invoke is ignored; the call returns
            // the activity-manager object that the later calls go through.
            Object objIActMag = mtdActMagNative$getDefault.invoke(clzActMagNative);
            Method mtdIActMag$getConfiguration = clzIActMag.getDeclaredMethod("getConfiguration");
            Configuration config = (Configuration) mtdIActMag$getConfiguration.invoke(objIActMag);
            config.locale = locale;
            //设置换成当前的语言
            Class clzConfig = Class.forName("android.content.res.Configuration");
            java.lang.reflect.Field userSetLocale = null;
            userSetLocale = clzConfig.getField("userSetLocale");
            userSetLocale.set(config, true);// 此处需要声明权限 android.permission.CHANGE_CONFIGURATION
            Class[] classType = new Class[]{
                    Configuration.class
            };
            Method mtdIActMag$updateConfiguration = clzIActMag.getDeclaredMethod("updateConfiguration", classType);
            LogUtil.getInstance().i("objIActMag = " + objIActMag);
            LogUtil.getInstance().i("config = " + config);
            mtdIActMag$updateConfiguration.invoke(objIActMag, config);
            BackupManager.dataChanged("com.android.providers.settings");
        } catch (InvocationTargetException ite) {
            LogUtil.getInstance().e("-----InvocationTargetException-----");
            Throwable cause = ite.getTargetException();
            cause.printStackTrace();
            LogUtil.getInstance().e("InvocationTargetException : " + ite.getMessage());
        } catch (Exception e) {
            LogUtil.getInstance().e(e.toString());
            e.printStackTrace();
        }
    }
}
