/*
 * Builds and drives a settings tab shown either for the signed-in user or, when a caree id arrives
 * in the arguments, for a cared-for person. On creation it binds views, reads the caree id, fills
 * the name and header, and builds a list of setting items whose numeric ids route clicks to other
 * screens. On each resume it reloads the avatar, premium badge and device card, first from locally
 * stored band data and then from a server band request, and it also fetches the latest firmware
 * version. Bluetooth connection events from EventBus update a shared connection-state field, which
 * decides the card's status text and whether an add-device prompt shows. For the own user it also
 * offers logout, find-device, and replacing the bound device, which unpairs it and deletes the
 * server record.
 */
package com.telveno.coco.fragment.setting;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.telveno.coco.activity.CareeTabActivity;
import com.telveno.coco.activity.DeviceGoalActivity;
import com.telveno.coco.activity.FeedbackActivity;
import com.telveno.coco.activity.HomeContactsActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.MedicationActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.coco.adapter.SettingAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.eventbusmodel.MessageEvent;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.BandDeviceEntity;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.model.SettingItemModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PreferencesUtils;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.JSON;
import com.telveno.library.util.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own header, device and menu views, and as the dialog listener
 * for the logout confirmation only.
 */
public class SettingTabFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
    private static final String TAG = "SettingTabFragment";

    private static final int REQUEST_TO_DEVICE_SCAN = 1;

    /**确认是否注销
     *
     */
    private static final int DIALOG_LOGOOUT = 1;
    /**
     * Views found by bindView; they stay null until onCreateView runs it, so every init and
     * refresh method must run after that call.
     */
    ConstraintLayout llUserHead;
    CircleImageView civUserFacePhoto;
    TextView tvMyName;
    RecyclerView rvSettingItem;
    Button tvAddDeviceText;
    TextView btLoginOut;
    ConstraintLayout llBindNewDevice;
    ConstraintLayout llAddDeviceConnected;
    CircleImageView ivConnectedDevice;
    TextView tvDeviceName;
    ImageView ivDeviceState;
    TextView tvDeviceState;
    TextView tvBatteryLevel;
    ImageView ivBatteryLevelIcon;

    /**
     * Premium badge whose background refreshPremium switches between the unlocked and locked
     * drawables.
     */
    private Button premium;

    /**
     * Hidden for an own user whose stored type is non-empty and not BAND_USER, shown otherwise.
     */
    private View settingsHeader;
    /**
     * Backing list for mSettingAdapter; item clicks index it by adapter position, so it must be
     * the same list the current adapter was built from.
     */
    private List<SettingItemModel> settingItemModels;
    /**
     * Scratch holder reused while building the list; each add stores a fresh instance, so
     * reassigning it leaves earlier items untouched.
     */
    private SettingItemModel settingItemModel;

    /**
     * Id of the signed-in user; it is used in the profile and band URLs even when a caree is
     * shown, with the caree id appended as GiveeId.
     */
    private String userId;
    /**
     * In caree mode this holds the fetched caree profile instead, and it is null until that
     * request succeeds.
     */
    private UserModel userModel;//我的个人信息
    /**
     * Server band record. Null makes isShowAddCard return true and makes deleteDevice skip the
     * server delete.
     */
    private BandDeviceEntity bandDeviceEntity;
    /**
     * Local device description read by every refresh method; its device field (1 or 2) picks the
     * status and icon branches.
     */
    private BandModel bandModel;
    private SettingAdapter mSettingAdapter;
    /**
     * currentVersion comes from stored preferences or firmware events, serverVersion from
     * getServiceVersion; both go to refreshVersionIcon and, with downloadUrl, to the device info
     * screen.
     */
    private String serverVersion, currentVersion;
    private String downloadUrl;
    private ImageView ivDeviceInfo;
    private TextView tvNewVersion;
    private String deviceName;
    /**
     * Set in initData from the device name; when true, initItems leaves out the preference item
     * (id 23).
     */
    private boolean isFitbit;

    /**
     * 用来区分用户类型（BAND_USER）
     */
    private String userType;

    /**
     * bt1 用来记录蓝牙连接状态
     */
    private int bt1ConnectionState = 0;

    /**
     * Device info row; its click opens the device info screen with the three version extras.
     */
    View rlDeviceInfo;

    /**
     * Must run after setContentView, since findView looks up these ids in the inflated layout.
     */
    private void bindView() {
        llUserHead = findView(R.id.ll_user_head);
        civUserFacePhoto = findView(R.id.civ_user_face_photo);
        tvMyName = findView(R.id.tv_my_name);
        rvSettingItem = findView(R.id.rv_setting_item);
        tvAddDeviceText = findView(R.id.fl_add_device);
        btLoginOut = findView(R.id.bt_login_out);
        llBindNewDevice = findView(R.id.ll_bind_new_device);

        rlDeviceInfo = findView(R.id.rl_device_info);
        llAddDeviceConnected = findView(R.id.ll_add_device_connected);
        ivConnectedDevice = findView(R.id.iv_connected_device);
        tvDeviceName = findView(R.id.tv_device_name);
        ivDeviceState = findView(R.id.iv_device_state);
        tvDeviceState = findView(R.id.tv_device_state);
        tvBatteryLevel = findView(R.id.tv_battery_level);
        ivBatteryLevelIcon = findView(R.id.iv_battery_level_icon);
        premium = findView(R.id.premium);

        ivDeviceInfo = findView(R.id.iv_device_info);
        tvNewVersion = findView(R.id.tv_new_version);
    }

    /**
     * Creates an instance with no arguments, so initData leaves careeId unset and the tab shows
     * the own user.
     */
    public static SettingTabFragment createInstance() {
        return new SettingTabFragment();
    }

    /**
     * Stores the caree id under the key returned by getPageCareeId, the same key initData reads
     * back.
     */
    public static SettingTabFragment createInstance(String careId) {
        SettingTabFragment fragment = new SettingTabFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ApplicationController.getInstance().getPageCareeId(), careId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters: views are bound before any init method touches them, and initData runs before
     * initEvent because initEvent attaches to the adapter that initData creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_setting_tab);
        bindView();
        EventBus.getDefault().register(this);

        // Seeds the state before initData, so the first connection refresh sees the manager's
        // current state rather than the default 0.
        bt1ConnectionState = KCTBluetoothManager.getInstance().getConnectState();

        initView();
        initData();
        initEvent();

        // careeId is known only after initData has read the arguments; the Bluetooth prompt is
        // shown only in own-user mode.
        if (TextUtils.isEmpty(careeId)) {
            verifyBLESwitch();
        }

        return view;
    }

    /**
     * Returns whether the adapter is enabled right now. When it is off, it also shows a dialog
     * whose positive button asks the system to turn Bluetooth on. Because that dialog is
     * asynchronous, the call still returns false, so a caller such as find-device does nothing on
     * that click.
     */
    private boolean verifyBLESwitch() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = blueAdapter.isEnabled();
        if (!enabled) {
            new AlertDialog(getContext(), "", getString(R.string.access_open_ble), true, 1, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (!isPositive) {
                        return;
                    }
                    // This action string is the platform's enable-Bluetooth request; its result
                    // reaches onActivityResult, which only forwards it to super.
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    startActivityForResult(intent, 11110);
                }
            }).show();
        }
        return enabled;
    }

    /**
     * Wires the three menu shortcuts and keeps settingsHeader so that initData can toggle it by
     * user type.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        findView(R.id.menu_contact).setOnClickListener(this);
        findView(R.id.menu_profile).setOnClickListener(this);
        findView(R.id.menu_medication).setOnClickListener(this);
        settingsHeader = findView(R.id.settings_header);

    }

    @Override
    public void initData() {

        // When arguments are absent, careeId keeps its current value rather than being reset.
        argument = getArguments();
        if (argument != null) {
            careeId = argument.getString(ApplicationController.getInstance().getPageCareeId(), null);
        }

        userId = ApplicationController.getInstance().getCurrentUserId();

        // A missing current device is replaced by an empty BandModel so the name checks below have
        // an object to read.
        bandModel = BandManager.getInstance().getCurrentDevice();
        if (null == bandModel) {
            bandModel = new BandModel();
        }
        deviceName = bandModel.getDeviceName();
        // The non-short-circuit | evaluates both contains checks; a match on either literal sets
        // isFitbit.
        isFitbit = deviceName.contains("Versa") | deviceName.contains("Ionic");

        // Null careeId means own-user mode: the name comes from the locally cached user and no
        // request is made.
        if (careeId == null) {//我的个人信息 = 自己
            userModel = ApplicationController.getInstance().getCurrentUser();
            if (userModel != null) {
                // Builds the name by locale. For first name F and last name L, a Chinese locale
                // gives "LF" and others give "F L"; empty parts are skipped.
                StringBuilder fullName = new StringBuilder("");
                if (AndroidUtil.isZh(getContext())) {
                    if (!TextUtils.isEmpty(userModel.getLastName())) {//防止 lastName=null
                        fullName.append(userModel.getLastName());
                    }
                    if (!TextUtils.isEmpty(userModel.getFirstName())) {//防止 firstName=null
                        fullName.append(userModel.getFirstName());
                    }
                } else {
                    if (!TextUtils.isEmpty(userModel.getFirstName())) {//防止 firstName=null
                        fullName.append(userModel.getFirstName());
                    }
                    fullName.append(" ");
                    if (!TextUtils.isEmpty(userModel.getLastName())) {//防止 lastName=null
                        fullName.append(userModel.getLastName());
                    }
                }

                // Trimming removes the separator space when a part is missing, so only a last name
                // L shows as "L".
                tvMyName.setText(fullName.toString().trim());
                if (userModel.getAvatar() != null) {
                    // The current time in milliseconds is passed as the last argument, so each
                    // call passes a different value.
                    GlideUtil.loadAvatar(context, userModel.getAvatar(), civUserFacePhoto, String.valueOf(new Date().getTime()));
                }

            }
            // Only a non-empty type other than BAND_USER hides the header and connected card and
            // shows the add-device button; a null, empty or BAND_USER type shows the header and
            // card instead.
            userType = DataManager.getInstance().getUserType();
            if (!TextUtils.isEmpty(userType) && !userType.equals("BAND_USER")) {
                settingsHeader.setVisibility(View.GONE);
                tvAddDeviceText.setVisibility(View.VISIBLE);
                llAddDeviceConnected.setVisibility(View.GONE);
            } else {
                settingsHeader.setVisibility(View.VISIBLE);
                tvAddDeviceText.setVisibility(View.GONE);
                llAddDeviceConnected.setVisibility(View.VISIBLE);
            }

        } else {//我的被关怀者信息 = 被关怀人请求
            ((CareeTabActivity) getActivity()).setRightText(null);
            // Caree mode fills the name and the premium badge asynchronously from the profile
            // request.
            getCareeProfile();
        }


        // initItems makes a new adapter on every call, so the RecyclerView is handed that adapter
        // right after.
        initItems();

        LinearLayoutManager manager = new LinearLayoutManager(context);
        rvSettingItem.setLayoutManager(manager);
        rvSettingItem.setAdapter(mSettingAdapter);

    }


    /**
     * 根据careeId 来判断初始化setting项的数据
     */
    private void initItems() {
        // A new list on each call; the previous adapter keeps its old list and is replaced at the
        // end.
        settingItemModels = new ArrayList<>();


        // An own user whose type is non-empty and not BAND_USER gets only feedback (24) and about
        // (25); every other case gets the device-related list.
        if (TextUtils.isEmpty(careeId)
                && !TextUtils.isEmpty(userType) && !userType.equals("BAND_USER")) {

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.feedback));
            settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.me_icon_feedback));
            settingItemModel.setOpen(false);
            settingItemModel.setId(24);
            settingItemModel.setViewType(5);
            settingItemModels.add(settingItemModel);

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_about));
            settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.setting_about));
            settingItemModel.setOpen(false);
            settingItemModel.setId(25);
            settingItemModel.setViewType(5);
            settingItemModels.add(settingItemModel);

        } else {


            // Device list order: goals 18, find device 26 (own only), notification 21, location
            // 22, preference 23 (unless isFitbit), feedback 24 (own only), about 25. An own band
            // user without isFitbit therefore sees seven items, and a caree sees four or five.
            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_goals));
            settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.setting_goals));
            settingItemModel.setOpen(false);
            settingItemModel.setId(18);
            settingItemModel.setViewType(5);
            settingItemModels.add(settingItemModel);

            // Find-device talks to the local band over Bluetooth, so the item is added only in
            // own-user mode.
            if (TextUtils.isEmpty(careeId)) {
                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(getString(R.string.find_device));
                settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.icon_find_device));
                settingItemModel.setOpen(false);
                settingItemModel.setId(26);
                settingItemModel.setViewType(5);
                settingItemModels.add(settingItemModel);
            }

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_notification));
            settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.setting_notification));
            settingItemModel.setOpen(false);
            settingItemModel.setId(21);
            settingItemModel.setViewType(5);
            settingItemModels.add(settingItemModel);

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_location));//设置项的的文案
            settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.location));
            settingItemModel.setOpen(false);
            // The lock follows the app's premium flag for the own user and the current caree's
            // flag otherwise; with no caree loaded, the model keeps its default lock value.
            if (careeId == null) {
                settingItemModel.setLock(!ApplicationController.getInstance().getCurrentUserPremium());
            } else {
                if (ApplicationController.getInstance().getCurrentCaree() != null) {
                    settingItemModel.setLock(!ApplicationController.getInstance().getCurrentCaree().getIsPremium());
                }
            }
            settingItemModel.setId(22);
            settingItemModel.setViewType(5);
            settingItemModels.add(settingItemModel);


            // With isFitbit true, the preference item is left out.
            if (!isFitbit) {
                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_preference));//设置项的的文案
                settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.setting_preference));
                settingItemModel.setOpen(false);
                settingItemModel.setId(23);
                settingItemModel.setViewType(5);
                settingItemModels.add(settingItemModel);
            }

            // Feedback is offered only in own-user mode.
            if (TextUtils.isEmpty(careeId)) {
                settingItemModel = new SettingItemModel();
                settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.feedback));//设置项的的文案
                settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.me_icon_feedback));
                settingItemModel.setOpen(false);
                settingItemModel.setId(24);
                settingItemModel.setViewType(5);
                settingItemModels.add(settingItemModel);
            }

            settingItemModel = new SettingItemModel();
            settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.title_about));//设置项的的文案
            settingItemModel.setDrawable(context.getResources().getDrawable(R.mipmap.setting_about));
            settingItemModel.setOpen(false);
            settingItemModel.setId(25);
            settingItemModel.setViewType(5);
            settingItemModels.add(settingItemModel);
        }

        // Created before initEvent runs, which then sets its click handler; a later initData call
        // replaces it and needs initEvent again.
        mSettingAdapter = new SettingAdapter(settingItemModels);


    }


    /**
     * Closes any running download and clears notifications, then sends the logout DELETE built
     * from userModel's id, so userModel must be non-null here. The loading indicator appears after
     * the request is issued and is hidden in both callbacks.
     */
    private void logout() {
        // Notifications are cancelled only when a download executor exists; otherwise they are
        // left as they are.
        if (ApplicationController.getInstance().getApkDownloadExecute() != null) {// 取消通知
            ApplicationController.getInstance().getApkDownloadExecute().close();
            ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }

        // Relative path filled with the user's id through String.format positional argument 1.
        String url = String.format("aaa/users/%1$s/logout", userModel.getId());


        HashMap map = new HashMap();
        // The map is empty, so the request carries no parameters beyond the URL.
        RequestUtils.delete(getActivity(), url, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                // A null result changes nothing: the user stays signed in and the screen stays
                // open.
                if (result != null) {
                    // Local state is cleared before the login screen opens; phone and email are
                    // then written from userModel, which is still held here, under the cache_phone
                    // and cache_email keys.
                    ApplicationController.getInstance().logout();

                    toActivity(LoginActivity.createIntent(context));

                    SharedPreferencesUtils.writeString("cache_phone", userModel.getPhone());
                    SharedPreferencesUtils.writeString("cache_email", userModel.getEmail());
                    context.finish();
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                hideLoading();
                // Code 100000 clears the saved user and shows a session-validation dialog that
                // leads to login; any other code only shows the server's message.
                if (Integer.parseInt(code) == 100000) {
                    showShortToast(errorMsg);
                    ApplicationController.getInstance().saveCurrentUser(null);
                    // Created with request code 100000, so the listener's check always matches and
                    // the dialog ends on the login screen and finishes the host.
                    new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                ApplicationController.getInstance().logout();
                                getActivity().finish();
                            }
                        }
                    }).show();
                } else {
                    showShortToast(errorMsg);
                }
            }
        });
        // Called after the request is issued; hideLoading in the callbacks is what removes the
        // indicator.
        showLoading();
    }


    /**
     * Must run after initData: it attaches the click handler to mSettingAdapter, which initItems
     * replaces on every initData call.
     */
    @Override
    public void initEvent() {
        llUserHead.setOnClickListener(this);
        tvAddDeviceText.setOnClickListener(this);
        llAddDeviceConnected.setOnClickListener(this);
        llBindNewDevice.setOnClickListener(this);
        btLoginOut.setOnClickListener(this);
        rlDeviceInfo.setOnClickListener(this);

        mSettingAdapter.setOnItemClick(new SettingAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Routing is by item id, not position, so the order built in initItems can change
                // without touching this switch.
                SettingItemModel settingItemModel = settingItemModels.get(position);
                switch (settingItemModel.getId()) {
                    case 18: {
                        // userModel can be null here; in that case a null unit is passed to the
                        // goals screen.
                        toActivity(DeviceGoalActivity.createIntent(context, careeId, userModel == null ? null : userModel.getUnit()));
                    }
                    break;
                    case 20: {
                        toActivity(HomeContactsActivity.createIntent(context, careeId));
                    }
                    break;
                    case 19: {
                        toActivity(MedicationActivity.createIntent(context, careeId));
                    }
                    break;
                    // These ids open BaseSettingActivity with the item's title as the third
                    // argument, the same call that onClick uses for the profile, account and
                    // device info screens.
                    case 17:
                    case 21:
                    case 23:
                    case 25: {
                        toActivity(BaseSettingActivity.startActivity(context, careeId, settingItemModel.getSettingItemTitle()));
                    }
                    break;

                    case 24: {
                        toActivity(FeedbackActivity.createIntent(getContext(), careeId));
                    }
                    break;
                    // Needs Bluetooth on and a device model; when Bluetooth is off,
                    // verifyBLESwitch shows its prompt and this click ends.
                    case 26: {
                        if (verifyBLESwitch()) {
                            // bandModel can be null after updateDeviceFromLocal finds no stored
                            // current device.
                            if (null == bandModel) {
                                showShortToast(getString(R.string.no_device));
                                return;
                            }

                            // Only state 3, which refreshConnectionStatus shows as connected,
                            // sends the find command and shows the tip dialog; any other state
                            // shows the not-connected toast.
                            if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
                                KCTBluetoothManager.getInstance().sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_findDevice_pack());
                                new AlertDialog(getActivity(), null, getString(R.string.find_device_tip), false, 0, null).show();
                            } else {
                                showShortToast(getString(R.string.device_not_connected));
                                return;
                            }
                        }
                    }
                    break;
                    // Location is premium-gated. Own mode checks the app flag, and caree mode
                    // checks the loaded caree; a missing caree counts as not premium and opens the
                    // subscription screen with type=caree.
                    case 22: {
                        if (careeId == null) {
                            if (ApplicationController.getInstance().getCurrentUserPremium()) {
                                toActivity(BaseSettingActivity.startActivity(context, careeId, settingItemModel.getSettingItemTitle()));
                            } else {
                                toActivity(new Intent(getActivity(), SubscriptionActivity.class));
                            }
                        } else {
                            if (ApplicationController.getInstance().getCurrentCaree() != null && ApplicationController.getInstance().getCurrentCaree().getIsPremium()) {
                                toActivity(BaseSettingActivity.startActivity(context, careeId, settingItemModel.getSettingItemTitle()));
                            } else {
                                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                                intent.putExtra("type", "caree");
                                toActivity(intent);
                            }
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Only the logout confirmation, created with DIALOG_LOGOOUT, reaches this method; the other
     * dialogs pass their own listeners.
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A negative answer or dismissal ends here, before any request code is checked.
        if (!isPositive) {
            return;
        }

        switch (requestCode) {
            case DIALOG_LOGOOUT:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // When ToolUtil.avoidRepeatClick returns true, the click is ignored entirely.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ll_user_head) {
            // The header always opens the account screen, passing careeId so that it applies to
            // the person being shown.
            toActivity(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.title_Account)));//此处直接进入account
        } else if (id == R.id.fl_add_device) {
            // A caree id makes this button do nothing; adding a device is own-user only.
            if (careeId == null) {
                toActivity(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.label_add_device)));
            }
        } else if (id == R.id.rl_device_info) {
            // The three version strings may still be null if neither the stored value nor the
            // server response has arrived.
            Intent intent = new Intent(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.title_device_info)));
            intent.putExtra("currentVersion", currentVersion);
            intent.putExtra("serverVersion", serverVersion);
            intent.putExtra("downloadUrl", downloadUrl);
            toActivity(intent);
        } else if (id == R.id.ll_bind_new_device) {
            // Replacing a device is offered only to the own user with a device model; the replace
            // button runs deleteDevice, and cancel does nothing.
            if (careeId == null && null != bandModel) {
                //用户确认是否删除现有绑定的设备提示框
                new AlertDialog(getActivity(), null, getString(R.string.band_new_device_confirm), getString(R.string.replace), getString(R.string.cancel), 0, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (isPositive) {
                            deleteDevice();
                        }
                    }
                }).show();
            }
        } else if (id == R.id.bt_login_out) {
            // Registered with DIALOG_LOGOOUT and this fragment as listener, so the positive button
            // reaches onDialogButtonClick and then logout.
            new AlertDialog(context, getString(R.string.button_logout), getString(R.string.confirm_logout), true, DIALOG_LOGOOUT, this).show();//注销账户
        } else if (id == R.id.menu_medication) {
            toActivity(MedicationActivity.createIntent(context, careeId));
        } else if (id == R.id.menu_profile) {
            toActivity(BaseSettingActivity.startActivity(context, careeId, getResources().getString(R.string.title_profile)));
        } else if (id == R.id.menu_contact) {
            toActivity(HomeContactsActivity.createIntent(context, careeId));
        }
    }

    /**
     * Unpairs the stored band and, when a server record exists, deletes it, then opens the
     * add-device screen. With no stored address, or when any step throws, it goes straight to the
     * add-device screen. With Bluetooth off it only shows a toast.
     */
    private void deleteDevice() {
        String address = PreferencesUtils.getAddress(getActivity());
        if (!TextUtils.isEmpty(address)) {
            // Cleared before any other step, so it stays false even when a later step fails or
            // returns early.
            PreferencesUtils.putReconnectable(getActivity(), false);// 关闭需要重连的标志
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address; the
                // catch below then opens the add-device screen.
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    showShortToast(getString(R.string.pls_switch_bt_on));
                } else {
                    // When unPair returns false, nothing further happens: the stored address, band
                    // entity and current band are all kept.
                    if (KCTBluetoothManager.getInstance().unPair(device)) {
                        PreferencesUtils.putAddress(getActivity(), null);//清除地址
                        // Without a server record, only local state is cleared and the add-device
                        // screen opens at once.
                        if (null != bandDeviceEntity) {
                            showLoading();
                            String url = HttpRequest.getBandInfo;
                            // When the template holds the {user_uuid} placeholder, the whole URL
                            // is rebuilt. For user u1 and caree c9 it becomes URL_BASE +
                            // "/setting/users/u1/band?GiveeId=c9"; a template without the
                            // placeholder is used as is.
                            if (url.contains("{user_uuid}")) {
                                if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                                    url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/band";
                                }
                                if (null != careeId) {// 被关怀人
                                    url = url + "?GiveeId=" + careeId;
                                }
                            }
                            LogUtil.getInstance().i("deleteDevice url = " + url);

                            // The navigation happens in the callback whatever the response or
                            // exception, so a failed delete still leads to the add-device screen.
                            HttpRequest.delete(bandDeviceEntity, url, 100, new OnHttpResponseListener() {
                                @Override
                                public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                                    LogUtil.getInstance().i("deleteDevice —— requestCode = " + requestCode + " -- resultJson = " + resultJson);
                                    hideLoading();
                                    // For device type 1, the Bluetooth manager is closed before
                                    // leaving the screen.
                                    if (bandModel.getDevice() == 1) {//BT1立即关闭
                                        KCTBluetoothManager.getInstance().close();
                                    }
                                    toActivity(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.label_add_device)));
                                }
                            });
                            // Cleared as soon as the request is issued, before its response
                            // arrives.
                            SharedPreferencesUtils.setBandDeviceEntity(null);
                        } else {
                            toActivity(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.label_add_device)));
                        }
                        // Runs after both branches above, so the current band is gone even while
                        // the server delete is still pending.
                        BandManager.getInstance().saveCurrentBand(null);
                    }
                }
            } catch (Throwable e) {
                toActivity(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.label_add_device)));
            }
        } else {
            // An empty stored address skips unpairing and goes straight to the add-device screen.
            toActivity(BaseSettingActivity.startActivity(context, careeId, context.getResources().getString(R.string.label_add_device)));
        }
    }

    /**
     * No request code is handled here, including 11110 from the enable-Bluetooth prompt;
     * everything goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts an AutoReconnect event only for a type 1 band, matched by deviceType or by the exact
     * name "BT1", and only while the manager's state is not 3.
     */
    private void reconnectBt1Device() {
        if (bandModel != null && (bandModel.getDeviceType() == 1 || "BT1".equals(bandModel.getDeviceName()))
                && KCTBluetoothManager.getInstance().getConnectState() != 3) {
            LogUtil.getInstance().i("post reconnectBt1Device in Setting fragment");

            EventBus.getDefault().post(new MessageEvent.AutoReconnect(true));
        }
    }

    /**
     * Runs on every return to the tab: the stored firmware version is read first so the refreshes
     * below compare against it, then the user, local device and remote device are refreshed, and
     * the server version is fetched last.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentVersion = SharedPreferencesUtils.readString("firmware_version");
        // Started before the refreshes; SyncFirmware is given only the context.
        SyncQiwoDataUtils.SyncFirmware(context);

        refreshUser();
        updateDeviceFromLocal();
        // Local data is applied first so the card shows at once; the remote response later
        // overwrites bandModel and redraws the card.
        updateDeviceFromRemote();

        // serverVersion is filled asynchronously; until then refreshVersionIcon compares against
        // the previous or null value.
        getServiceVersion();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty string is passed on creation; onHiddenChanged passes a descriptive one.
        doImmersive("");
    }

    /**
     * Called when the tab is switched; only the becoming-visible case does work.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            doImmersive("Setting frag on onHidden");
            // The host is cast to CareeTabActivity, so a caree instance must live in that
            // activity; initData makes the same cast.
            if (!TextUtils.isEmpty(careeId)) {//被关怀人：清除右上角文字
                ((CareeTabActivity) getActivity()).setRightText(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it updates views. Only messages whose text is connect_state
     * are handled, and their object must be an Integer because it is cast to int.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConnectState(MessageEvent event) {
        if (event.getMessage().equals("connect_state")) {
            LogUtil.getInstance().d(" --- newState = " + event.getObject());
            bt1ConnectionState = (int) event.getObject();
            // As in initData, an empty or missing userType counts as a band user. For any other
            // non-band type, a connection marks the own user as BAND_USER and rebuilds the header
            // and item list.
            if (TextUtils.isEmpty(careeId) && !TextUtils.isEmpty(userType) && !userType.equals("BAND_USER")) {//自己且不是BAND用户
                DataManager.getInstance().saveUserType("BAND_USER");//将连接蓝牙的用户类型设为BAND_USER
                // initData builds a new item list and adapter, so initEvent must follow to attach
                // the click handler to that adapter; without it, the rebuilt items would not
                // respond to taps.
                initData();//初始化数据
                initEvent();
            }
            // Runs for every connect_state message, so the status text follows each state change.
            refreshConnectionStatus();//刷新连接的状态
        }
    }

    /**
     * Receives name changes as a map with the keys careId and info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserNameChanged(HashMap<String, String> data) {
        LogUtil.getInstance().d("user name changed");
        String caringId = data.get("careId");
        // Updates the name when the event's careId and this fragment's careeId are both empty or
        // both non-empty; the two ids are not compared with each other.
        if ((TextUtils.isEmpty(caringId) && TextUtils.isEmpty(careeId))
                || (!TextUtils.isEmpty(caringId) && !TextUtils.isEmpty(careeId))
        ) {
            tvMyName.setText(data.get("info"));//头像上的名称
        }
    }

    /**
     * 获取被关怀人
     */
    private void getCareeProfile() {
        // The path uses the signed-in user's id, with the caree id appended as GiveeId.
        String url = "setting/users/%1$s/profile";
        url = String.format(url, userId);

        LogUtil.getInstance().d("getCareeProfile() careeId = " + careeId);
        if (null != careeId) {
            url = url + "?GiveeId=" + careeId;
        }

        // Hidden again in both callbacks.
        showLoading();

        RequestUtils.get(getActivity(), url, new HashMap<>(), 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                try {
                    // A body that parses but has no id counts as a failure and shows the
                    // login-failed toast, as a parse exception does.
                    userModel = JSON.parseObject(result, UserModel.class);
                    if (userModel != null && userModel.getId() != null) {
                        StringBuilder fullName = new StringBuilder("");
                        if (AndroidUtil.isZh(getContext())) {
                            if (!TextUtils.isEmpty(userModel.getLastName())) {//防止 lastName=null
                                fullName.append(userModel.getLastName());
                            }
                            if (!TextUtils.isEmpty(userModel.getFirstName())) {//防止 firstName=null
                                fullName.append(userModel.getFirstName());
                            }
                        } else {
                            if (!TextUtils.isEmpty(userModel.getFirstName())) {//防止 firstName=null
                                fullName.append(userModel.getFirstName());
                            }
                            fullName.append(" ");
                            if (!TextUtils.isEmpty(userModel.getLastName())) {//防止 lastName=null
                                fullName.append(userModel.getLastName());
                            }
                        }
                        tvMyName.setText(fullName.toString());
                        // Refreshes the avatar, the premium badge (which now reads this caree
                        // profile) and the logout button.
                        refreshUser();
                    } else {
                        showShortToast(R.string.login_faild);
                    }
                } catch (Exception e1) {
                    Log.e(TAG, "onHttpResponse  try { user = Json.parseObject(... >> } catch (JSONException e1) {\n" + e1.getMessage());
                    showShortToast(R.string.login_faild);
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                hideLoading();
                // Same session handling as logout, except that the host activity is not finished
                // and no toast is shown first.
                if (Integer.parseInt(code) == 100000) {
                    ApplicationController.getInstance().saveCurrentUser(null);
                    new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                            if (requestCode == 100000) {
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                                ApplicationController.getInstance().logout();
                            }
                        }
                    }).show();
                } else {
                    showShortToast(errorMsg);
                }
            }

        });
    }


    /**
     * 通过本地更新当前device的数据
     */
    private void updateDeviceFromLocal() {
        // Own mode reloads the user, band entity and current band from local storage and redraws
        // the avatar and card.
        if (careeId == null) {
            userModel = ApplicationController.getInstance().getCurrentUser();
            bandDeviceEntity = SharedPreferencesUtils.getBandDeviceEntity();
            bandModel = BandManager.getInstance().getCurrentDevice();

            refreshAvatar();
            refreshDevice();
        } else {
            // Caree mode drops the models and refetches the profile on every resume; the card
            // redraws from null values until the remote band response arrives.
            userModel = null;
            bandDeviceEntity = null;
            bandModel = null;
            getCareeProfile();

            refreshAvatar();
            refreshDevice();
        }

    }

    /**
     * 通过网络请求更新当前device的数据
     */
    private void updateDeviceFromRemote() {
        // Same URL rules as in deleteDevice, but using the userId field.
        String url = HttpRequest.getBandInfo;

        if (url.contains("{user_uuid}")) {
            if (!TextUtils.isEmpty(userId)) {
                url = HttpRequest.URL_BASE + "/setting/users/" + userId + "/band";
            }
            if (null != careeId) {
                url = url + "?GiveeId=" + careeId;//如果是被关怀人，那么url后缀一定要拼上 id了
            }
        }

        // Passes null as the body and 100 as the request code; the response is handled in this
        // callback.
        HttpRequest.get(null, url, 100, new OnHttpResponseListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                LogUtil.getInstance().d("device info:" + resultJson);

                // A non-empty body is parsed; any exception, such as a missing BatteryPct being
                // unboxed to int, is logged and leaves the card as it was.
                if (!TextUtils.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(resultJson);
                        String deviceName = jsonObject.getString("DeviceName");
                        String state = jsonObject.getString("Status");
                        String deviceId = jsonObject.getString("DeviceId");
                        int battery = jsonObject.getInteger("BatteryPct");
                        // The same JSON is mapped to the entity, which isShowAddCard and
                        // deleteDevice read.
                        bandDeviceEntity = JSON.parseObject(jsonObject, BandDeviceEntity.class);
                        if (null == bandModel) {
                            bandModel = new BandModel();
                        }

                        bandModel.setDeviceVersionName(deviceId);
                        bandModel.setDeviceName(deviceName);
                        bandModel.setDeviceState(state);
                        bandModel.setDeviceBattery(battery);
                        // Classification: a null name or one containing BT1 becomes device 1 and
                        // type 1 and is stored; a name containing either of the other two literals
                        // becomes device 2; any other name keeps the previous device value.
                        if (null == deviceName) {
                            bandModel.setDevice(1);// 1:BT1, 2:Fitbit
                            bandModel.setDeviceType(1);
                            PreferencesUtils.putDeviceType(getActivity(), 1);
                        } else if (deviceName.contains("BT1")) {
                            bandModel.setDevice(1);// 1:BT1, 2:Fitbit
                            bandModel.setDeviceType(1);
                            PreferencesUtils.putDeviceType(getActivity(), 1);
                        } else if (deviceName.contains("Versa") | deviceName.contains("Ionic")) {//包含Versa及Ionic
                            bandModel.setDevice(2);
                        }
                        // Only the own user's band is persisted. The deviceId is stored as the
                        // address that deleteDevice later unpairs, and the reconnect flag is
                        // turned on before a reconnect is requested.
                        if (careeId == null) {
                            BandManager.getInstance().saveCurrentBand(bandModel);
                            SharedPreferencesUtils.setBandDeviceEntity(bandDeviceEntity);
                            PreferencesUtils.putReconnectable(getActivity(), true);
                            PreferencesUtils.putAddress(getActivity(), deviceId);
                            reconnectBt1Device();
                        }
                        // Redraws the whole card, including the add-device decision, from the new
                        // model.
                        refreshDevice();
                    } catch (Exception e) {
                        LogUtil.getInstance().e(e.getMessage());
                    }
                } else if (TextUtils.isEmpty(resultJson)) {// 无设备情况
                    refreshAddDevice();
                } else {
                    if (requestCode != 100) {
                        refreshAddDevice();
                    }
                }

            }
        });
    }

    /**
     * Decides whether the add-device prompt replaces the connected card.
     */
    private boolean isShowAddCard() {
        boolean show = false;
        // No server record means the prompt shows.
        if (null == bandDeviceEntity) {
            show = true;
        } else {

            // With a record, the prompt shows only for a name containing BT that is not linked
            // (caree mode, or a manager state other than 3) and whose status is neither CONNECTED
            // nor DISCONNECTED.
            if (null != bandDeviceEntity.getDeviceName() && bandDeviceEntity.getDeviceName().contains("BT")
                    && (careeId != null || KCTBluetoothManager.getInstance().getConnectState() != 3)//被关怀人不进行连接判断(不连接蓝牙)
                    && !"CONNECTED".equals(bandDeviceEntity.getStatus())
                    && !"DISCONNECTED".equals(bandDeviceEntity.getStatus())) {// BT非连接状态或者被关怀人状态
                show = true;
            }
        }

        // Overrides the result in own-user mode: state 2 always hides the prompt. Example: no
        // record gives true, and state 2 then turns it into false.
        boolean isMe = (null == careeId);
        boolean connected = bt1ConnectionState == 2;
        if (isMe & connected) {
            show = false;
        }

        return show;
    }

    /**
     * Fired with the band's firmware version; it replaces the value read from preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventFirmwareData(MessageEvent.FirmwareInfo firmwareInfo) {
        LogUtil.getInstance().d("firmwareInfo = " + firmwareInfo.toString());
        currentVersion = firmwareInfo.version;
        // A leading letter is dropped: "V1.2" becomes "1.2". The check looks anywhere in the
        // string, but only the first character is removed.
        if (currentVersion.contains("v") | currentVersion.contains("V")) {
            currentVersion = currentVersion.substring(1, currentVersion.length());
        }

        // The two arguments are only logged; the icon is recomputed from the fields.
        isNewVersion(currentVersion, serverVersion);
    }

    /**
     * Fetches the latest firmware for the signed-in user, filling downloadUrl and serverVersion.
     */
    private void getServiceVersion() {
        String url = HttpRequest.URL_BASE + String.format("/system/users/%1$s/softwareinfo/bt1.ota", ApplicationController.getInstance().getCurrentUserId());
        RequestUtils.get(context, url, new HashMap<>(), 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("onSuccess result = " + result);
                // On success, Url and Latest from the JSON body fill the fields, and the icon is
                // rechecked with whatever currentVersion holds at that moment.
                JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(result);
                downloadUrl = jsonObject.getString("Url");
                serverVersion = jsonObject.getString("Latest");

                isNewVersion(currentVersion, serverVersion);
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                LogUtil.getInstance().e("e = " + e.getMessage() + "\r\nonFailure code = " + code + " & errorMsg = " + errorMsg);
            }
        });
    }


    private void isNewVersion(String currentVersion, String serverVersion) {
        LogUtil.getInstance().d("currentVersion = " + currentVersion + " -- serverVersion = " + serverVersion);

        // The indicator depends only on the currentVersion and serverVersion fields and on
        // careeId.
        refreshVersionIcon();
    }

    /**
     * Redraws the parts that depend on the user rather than the device.
     */
    private void refreshUser() {
        refreshAvatar();
        refreshPremium();
        refreshLogoutButton();
    }

    /**
     * Only hides the logout button, in caree mode; nothing here makes it visible again.
     */
    private void refreshLogoutButton() {
        if (careeId != null) {//被关怀人
            btLoginOut.setVisibility(View.GONE);
        }
    }

    /**
     * Own mode is always visible and uses the app's premium flag; caree mode uses the loaded
     * profile.
     */
    private void refreshPremium() {
        if (careeId == null) {//自己
            premium.setVisibility(View.VISIBLE);
            if (ApplicationController.getInstance().getCurrentUserPremium()) {
                premium.setBackground(context.getResources().getDrawable(R.drawable.premium_icon));
            } else {
                premium.setBackground(context.getResources().getDrawable(R.drawable.premium_locked_icon));
            }
        } else {//被关怀人
            // The badge stays hidden until the caree profile has an id, so it appears only after
            // getCareeProfile succeeds.
            if (userModel == null||userModel.getId() == null) {
                premium.setVisibility(View.GONE);
            } else{
                premium.setVisibility(View.VISIBLE);
                if (userModel.getIsPremium()) {
                    premium.setBackground(context.getResources().getDrawable(R.drawable.premium_icon));
                } else {
                    premium.setBackground(context.getResources().getDrawable(R.drawable.premium_locked_icon));
                }
            }
        }
    }

    /**
     * The avatar URL comes from URL_USER_FACE_PHOTO formatted with the own user id or the caree
     * id.
     */
    private void refreshAvatar() {
        if (careeId == null) {//自己
            String currentUserId = ApplicationController.getInstance().getCurrentUserId();
            String currentUserFaceImageUrl = String.format(HttpRequest.URL_USER_FACE_PHOTO, currentUserId);

            try {
                // The same preference key is written in both modes, so it holds the last avatar
                // URL shown.
                SharedPreferencesUtils.writeString("avatar_url", currentUserFaceImageUrl);
                // Errors from loading are logged and swallowed so that the rest of the refresh
                // continues.
                GlideUtil.loadAvatar(context, currentUserFaceImageUrl, civUserFacePhoto, String.valueOf(new Date().getTime()));
            } catch (Exception e) {
                Log.e(TAG, "Load avatar error.");
                e.printStackTrace();
            }
        } else {
            String currentUserFaceImageUrl = String.format(HttpRequest.URL_USER_FACE_PHOTO, careeId);
            try {
                SharedPreferencesUtils.writeString("avatar_url", currentUserFaceImageUrl);
                GlideUtil.loadAvatar(context, currentUserFaceImageUrl, civUserFacePhoto, String.valueOf(new Date().getTime()));
            } catch (Exception e) {
                Log.e(TAG, "Load avatar error.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws every part of the card in order. refreshConnectionStatus calls refreshAddDevice
     * again for device 1, so that card choice is made twice.
     */
    private void refreshDevice() {
        refreshAddDevice();//刷新AddDevice
        refreshDeviceName();//刷新设备Name
        refreshBattery();//刷新电池
        refreshDeviceIcon();//刷新设备icon
        refreshConnectionStatus();//刷新设备连接状态


        // Also rechecks the version indicator, since the device may have changed.
        refreshVersionIcon();
    }


    /**
     * In own mode the replace-device row shows, and isShowAddCard picks between the add button and
     * the connected card; caree mode hides both add controls and always shows the card.
     */
    private void refreshAddDevice() {
        if (careeId == null) {//自己
            llBindNewDevice.setVisibility(View.VISIBLE);
            if (isShowAddCard()) {
                tvAddDeviceText.setVisibility(View.VISIBLE);
                llAddDeviceConnected.setVisibility(View.GONE);
                tvAddDeviceText.setText(R.string.setting_add_device);
            } else {
                tvAddDeviceText.setVisibility(View.GONE);
                llAddDeviceConnected.setVisibility(View.VISIBLE);
            }
        } else {//被关怀者
            llBindNewDevice.setVisibility(View.GONE);
            tvAddDeviceText.setVisibility(View.GONE);
            llAddDeviceConnected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A name containing BT1 shows a fixed label, any other non-empty name shows as is, and a null
     * model, null name or empty name clears the text.
     */
    private void refreshDeviceName() {
        if (null == bandModel) {
            tvDeviceName.setText("");
            return;
        }

        if (null == bandModel.getDeviceName()) {
            tvDeviceName.setText("");
            return;
        }

        if (bandModel.getDeviceName().contains("BT1")) {
            tvDeviceName.setText(R.string.label_device_bt1);
            return;
        }

        if (!bandModel.getDeviceName().isEmpty()) {
            tvDeviceName.setText(bandModel.getDeviceName());
            return;
        }

        tvDeviceName.setText("");

    }


    /**
     * Percent thresholds: 0 or less shows a dash and no icon; 7 gives "7 %" with icon_power_10; 30
     * gives icon_power_50; 80 gives icon_power_75; 96 gives icon_power_100; above 100 clears both.
     */
    private void refreshBattery() {
        if (null == bandModel) {
            tvBatteryLevel.setText("");
            ivBatteryLevelIcon.setImageDrawable(null);
            return;
        }

        if (bandModel.getDeviceBattery() <= 0) {
            tvBatteryLevel.setText("—");
            ivBatteryLevelIcon.setImageDrawable(null);
        } else if (bandModel.getDeviceBattery() < 10) {
            tvBatteryLevel.setText(bandModel.getDeviceBattery() + " %");
            ivBatteryLevelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_power_10));
        } else if (bandModel.getDeviceBattery() < 25) {
            tvBatteryLevel.setText(bandModel.getDeviceBattery() + " %");
            ivBatteryLevelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_power_25));
        } else if (bandModel.getDeviceBattery() < 50) {
            tvBatteryLevel.setText(bandModel.getDeviceBattery() + " %");
            ivBatteryLevelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_power_50));
        } else if (bandModel.getDeviceBattery() < 95) {
            tvBatteryLevel.setText(bandModel.getDeviceBattery() + " %");
            ivBatteryLevelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_power_75));
        } else if (bandModel.getDeviceBattery() <= 100) {
            tvBatteryLevel.setText(bandModel.getDeviceBattery() + " %");
            ivBatteryLevelIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_power_100));
        } else {
            tvBatteryLevel.setText("");
            ivBatteryLevelIcon.setImageDrawable(null);
        }
    }


    /**
     * Device 1 gets the type 1 icon. Device 2 picks an icon by exact name, with a general icon for
     * other names; any other value clears the icon.
     */
    private void refreshDeviceIcon() {
        if (null == bandModel) {
            ivConnectedDevice.setImageDrawable(null);
            return;
        }
        if (bandModel != null && bandModel.getDevice() == 1) {
            ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_band_bt1));
        } else if (bandModel != null && bandModel.getDevice() == 2) {
            if ("Versa 2".equals(bandModel.getDeviceName())) {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_band_versa2));
            } else if ("Ionic".equals(bandModel.getDeviceName())) {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_band_ionic));
            } else {
                ivConnectedDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_band_fitbit));
            }
        } else {
            ivConnectedDevice.setImageDrawable(null);
        }
    }

    /**
     * Without a model, own mode shows the add-device button; caree mode leaves the views
     * unchanged.
     */
    private void refreshConnectionStatus() {
        if (null == bandModel) {
            if (TextUtils.isEmpty(careeId)) {
                tvAddDeviceText.setVisibility(View.VISIBLE);
                llAddDeviceConnected.setVisibility(View.GONE);
                tvAddDeviceText.setText(R.string.setting_add_device);
            }
            return;
        }

        // For device 1 in own mode, the Bluetooth state decides the status: 4 and 0 show not
        // connected, 2 shows connecting, and 3 shows connected with the battery group visible.
        if (bandModel != null && bandModel.getDevice() == 1) {

            refreshAddDevice();//刷新添加设备
            if ((careeId == null) && bt1ConnectionState == 4) {//未连接

                tvDeviceState.setText(R.string.connect_none);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_disconnect));
                tvDeviceState.setTextColor(getResources().getColor(R.color.gray));
                ivConnectedDevice.setBorderColor(getResources().getColor(R.color.red));

                findView(R.id.group_electric).setVisibility(View.GONE);
            } else if ((careeId == null) && bt1ConnectionState == 2) {//正在连接
                // The connecting branch keeps the previous text and border colours, since it sets
                // none.
                tvDeviceState.setText(R.string.connecting);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_connect));

                findView(R.id.group_electric).setVisibility(View.GONE);
            } else if ((careeId == null) && bt1ConnectionState == 3) {//连接成功
                tvDeviceState.setText(R.string.connected);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_connect));
                tvDeviceState.setTextColor(getResources().getColor(R.color.blue));
                ivConnectedDevice.setBorderColor(getResources().getColor(R.color.blue));

                findView(R.id.group_electric).setVisibility(View.VISIBLE);
            } else if ((careeId == null) && bt1ConnectionState == 0) {//未连接
                tvDeviceState.setText(R.string.connect_none);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_disconnect));
                tvDeviceState.setTextColor(getResources().getColor(R.color.gray));
                ivConnectedDevice.setBorderColor(getResources().getColor(R.color.red));

                findView(R.id.group_electric).setVisibility(View.GONE);
            } else if ("CONNECTED".equals(bandModel.getDeviceState())) {
                tvDeviceState.setText(R.string.connected);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_connect));
                tvDeviceState.setTextColor(getResources().getColor(R.color.blue));
                ivConnectedDevice.setBorderColor(getResources().getColor(R.color.blue));

                findView(R.id.group_electric).setVisibility(View.VISIBLE);
            } else if ("INTEGRATED".equals(bandModel.getDeviceState())) {
                tvDeviceState.setText(R.string.connected);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_connect));
                tvDeviceState.setTextColor(getResources().getColor(R.color.blue));
                ivConnectedDevice.setBorderColor(getResources().getColor(R.color.blue));

                findView(R.id.group_electric).setVisibility(View.VISIBLE);
            } else {
                tvDeviceState.setText(R.string.connect_none);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_disconnect));
                tvDeviceState.setTextColor(getResources().getColor(R.color.gray));
                ivConnectedDevice.setBorderColor(getResources().getColor(R.color.red));

                findView(R.id.group_electric).setVisibility(View.GONE);
            }

        } else if (bandModel != null && bandModel.getDevice() == 2) {
            if ("CONNECTED".equals(bandModel.getDeviceState())) {
                tvDeviceState.setText(R.string.connected);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_connect));
            } else if ("INTEGRATED".equals(bandModel.getDeviceState())) {
                tvDeviceState.setText(R.string.connected);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_connect));
            } else {
                tvDeviceState.setText(R.string.connect_none);
                ivDeviceState.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_device_disconnect));
            }
        } else {
            tvAddDeviceText.setVisibility(View.VISIBLE);
            llAddDeviceConnected.setVisibility(View.GONE);
            tvAddDeviceText.setText(R.string.setting_add_device);
        }
    }

    /**
     * In own mode, a true result from Utils.versionCompare on the current and server versions
     * shows the new-version label in place of the info icon; caree mode always shows the info
     * icon.
     */
    private void refreshVersionIcon() {
        if (careeId == null && Utils.versionCompare(currentVersion, serverVersion)) {
            tvNewVersion.setVisibility(View.VISIBLE);
            ivDeviceInfo.setVisibility(View.GONE);
        } else {
            tvNewVersion.setVisibility(View.GONE);
            ivDeviceInfo.setVisibility(View.VISIBLE);
        }
    }
}
