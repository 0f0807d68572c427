/*
 * Hosts the three-tab screen (feed, health, settings) for one family member, who is passed in the
 * Intent as a MemberModel. onCreate reads the member and turns its permissions into a lowercase
 * group string. It builds the three fragments, runs initView, initData and initEvent, and then
 * picks the starting tab. The group string decides both which tab buttons stay visible and which
 * tab opens first. Each tab switch stores its position in the static currentTabPosition and sets
 * the top-bar title through selectTab. Location permission requests go through PermissionUtils,
 * with dialogs that explain the request or lead to app settings after a refusal.
 */
package com.telveno.coco.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.fragment.feed.FeedTabFragment;
import com.telveno.coco.fragment.health.HealthTabFragment;
import com.telveno.coco.fragment.setting.SettingTabFragment;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseBottomTabActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.StringUtil;

import org.simple.eventbus.EventBus;

/**
 * 亲友主界面底部标签Activity
 */
public class CareeTabActivity extends BaseBottomTabActivity implements OnBottomDragListener,
        OnHttpResponseListener, TopBarView.TopBarListener {
    private static final String TAG = "CareeTabActivity";
    //亲友模型(Intent传输)
    public static final String PAGE_CAREE_MODEL = "PAGE_CAREE_MODEL";
    public static final String PAGE_CAREE_ID = "PAGE_CAREE_ID";
    // 标签名[关键字]
    private static final String[] TAB_NAMES = new String[]{
            String.valueOf(R.string.tab_feed),
            String.valueOf(R.string.tab_health),
            String.valueOf(R.string.tab_setting)
    };

    /**
     * Lowercased permission text of the member. Null or empty means only the feed tab is usable.
     * It is tested with contains, so any substring match of "health" or "admin" counts.
     */
    private String groups = null;
    private LinearLayout llTabBar;
    private LinearLayout llTabHealth;
    private LinearLayout llTabSetting;
    private TopBarView topBarView;
    /**
     * Static, so it is shared by every instance of this activity and readable from other classes.
     * It is updated on each selectFragment call.
     */
    public static int currentTabPosition;
    public FeedTabFragment feedTabFragment;
    public SettingTabFragment settingTabFragment;
    public HealthTabFragment healthTabFragment;
    private MemberModel careeModel=null;

    public CareeTabActivity() {

    }

    /**
     * Carries no member model. onCreate reads PAGE_CAREE_MODEL and calls getUserId on it directly,
     * so a caller using this variant must add that extra before starting the activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CareeTabActivity.class);
    }

    public static Intent createIntent(Context context, MemberModel careeModel) {
        return new Intent(context, CareeTabActivity.class)
                .putExtra(PAGE_CAREE_MODEL,careeModel); //亲友
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.caree_tab_activity, this);
        EventBus.getDefault().register(this);
        // The extra must hold a MemberModel, because the cast and the following getUserId call
        // have no null check.
        careeModel= (MemberModel) getIntent().getSerializableExtra(PAGE_CAREE_MODEL);
        careeId = careeModel.getUserId();
        // Lowercasing makes the later contains checks case-insensitive, for example "Health,Admin"
        // becomes "health,admin".
        groups = StringUtil.relationshipsToStr(careeModel.getPermissions());
        if (groups != null)
            groups = groups.toLowerCase();
        // The fragments must exist before any selectFragment call, because getFragment returns
        // these fields by position.
        feedTabFragment = FeedTabFragment.createInstance(40, careeId);
        healthTabFragment = HealthTabFragment.createInstance(careeModel);
        settingTabFragment = SettingTabFragment.createInstance(careeId);
        // initView reads careeId and groups, so it has to run after both are set above.
        initView();
        initData();
        initEvent();
        // Worked example: "health,admin" and "health" both select tab 1. "admin" selects tab 2. A
        // non-empty string with neither word selects no tab.
        if (!TextUtils.isEmpty(groups)) {
            llTabBar.setVerticalGravity(0);
            if (groups.contains("health") && groups.contains("admin")) {
                selectFragment(1);
            } else if (groups.contains("health")) {
                selectFragment(1);
            } else if (groups.contains("admin")) {
                selectFragment(2);
            }
        } else {
            // With no groups, the feed tab is selected and the feed fragment is also added to the
            // container and shown in its own transaction.
            selectFragment(0);
            // 加载Fragment标签
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(getFragmentContainerResId(), feedTabFragment);
            fragmentTransaction.show(feedTabFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        super.initView();
        exitAnim = R.anim.bottom_push_out;
        rlBottomTabTopbar = (RelativeLayout) findViewById(R.id.rlBottomTabTopbar);
        llTabBar = findViewById(R.id.llTabBar);
        llTabHealth = findViewById(R.id.llBottomTabTab0);
        llTabSetting = findViewById(R.id.llBottomTabTab2);
        topBarView = findView(R.id.topbar);
        // The top bar turns blue with white icons and title only when a member id is present.
        if (!TextUtils.isEmpty(careeId)) {
            topBarView.setBackgroundColor(getResources().getColor(R.color.blue));
            topBarView.setBackIconColor(getResources().getColor(R.color.white));
            topBarView.setTitleColor(getResources().getColor(R.color.white));
            topBarView.setRightIconColor(getResources().getColor(R.color.white));
        }
        topBarView.setTopBarListener(this);
        // Hides the buttons for the tabs the member may not use. llTabHealth and llTabSetting are
        // the buttons for positions 1 and 2.
        if (!TextUtils.isEmpty(groups)) {
            if (!groups.contains("health")) {
                llTabHealth.setVisibility(View.GONE);
            }
            if (!groups.contains("admin")) {
                llTabSetting.setVisibility(View.GONE);
            }
        } else {
            llTabHealth.setVisibility(View.GONE);
            llTabSetting.setVisibility(View.GONE);
        }
    }


    /**
     * 获取点击标签事件的ID列表
     *
     * @return 标签ID列表
     */
    @Override
    protected int[] getTabClickIds() {
        // Array index is the tab position: 0 maps to Tab1 (feed), 1 to Tab0 (health) and 2 to Tab2
        // (settings). This matches getFragment and the columns of getTabSelectIds.
        return new int[]{
                R.id.llBottomTabTab1,
                R.id.llBottomTabTab0,
                R.id.llBottomTabTab2
        };
    }


    @Override
    protected int[][] getTabSelectIds() {
        // The first row holds the icon ids and the second the text ids, both in the same position
        // order as getTabClickIds.
        return new int[][]{{R.id.ivBottomTabTab1, R.id.ivBottomTabTab0, R.id.ivBottomTabTab2},
                {R.id.tvBottomTabTab1, R.id.tvBottomTabTab0, R.id.tvBottomTabTab2}};
    }


    /**
     * 获取布局中fragment id.(底部标签模式)
     *
     * @return fragment id
     */
    @Override
    public int getFragmentContainerResId() {
        return R.id.flMainTabFragmentContainer;
    }


    /**
     * 获取fragment(底部标签模式)
     *
     * @return fragment
     */
    @Override
    protected Fragment getFragment(int position) {
        switch (position) {
            case 0:
                return feedTabFragment;
            case 1:
                return healthTabFragment;
            case 2:
                return settingTabFragment;
            default:
                // Positions outside 0–2 get a fresh health fragment for the same member instead of
                // a stored field.
                return HealthTabFragment.createInstance(careeModel);
        }
    }


    /**
     * 选中标签
     *
     * @param position 标签位置
     */
    @Override
    public void selectFragment(int position) {
        super.selectFragment(position);

        // Recorded after the base class has switched fragments, so readers of currentTabPosition
        // see the tab that is now selected.
        CareeTabActivity.currentTabPosition = position;
    }

    /**
     * 选中标签
     *
     * @param position 标签位置
     */
    @Override
    protected void selectTab(int position) {
        // The health tab shows an empty title. The other tabs use TAB_NAMES, which holds string
        // resource ids as decimal text. For example, position 2 gives
        // String.valueOf(R.string.tab_setting), which is parsed back to an int and passed to
        // getString. A position above 2 would throw an index exception.
        if (position == 1) {
            topBarView.setTitleText("");
        } else {
            topBarView.setTitleText(context.getString(Integer.parseInt(TAB_NAMES[position])));
        }
    }


    @Override
    public void initData() {
        super.initData();
        // Points the stage service at this member, so work done through it on this screen applies
        // to careeId.
        Controller.getStageService().setStageUser(careeId);
    }


    @Override
    public void initEvent() {
        super.initEvent();
    }


    @Override
    public void onReturnClick(View v) {
        finish();
    }


    @Override
    public void onDragBottom(boolean top2Bottom) {
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Releasing the back key finishes the activity directly and does not go through
            // onBackPressed. The top bar's left button, by contrast, calls onBackPressed.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK closes this screen, and the exit animation changes from
        // bottom_push_out to null_anim.
        if (resultCode != RESULT_OK) {
            exitAnim = R.anim.null_anim;
            finish();

        }
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void subClick() {

    }

    @Override
    public void rightClick() {

    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {

    }

    /**
     * Null-checked because topBarView is assigned only in initView. Empty or null text hides the
     * right label instead of showing a blank.
     */
    public void setRightText(String text) {
        if (topBarView != null) {
            if (TextUtils.isEmpty(text)) {
                topBarView.setRightTextShow(false);
            } else {
                topBarView.setRightTextShow(true);
                topBarView.setRightText(text);
                topBarView.setRightTextColor(getResources().getColor(R.color.white));
            }
        }
    }


    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private void requestMorePermissions() {
        // If the permissions were refused earlier, an explanation dialog appears, and its button
        // repeats the request. If the user chose not to be asked again, the request is repeated
        // directly. When they are already granted, nothing happens.
        PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                showExplainDialog();
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        });
    }

    // 提示用户该请求权限的弹出框
    private void showExplainDialog() {
        // Any button click on this dialog repeats the request under REQUEST_CODE_PERMISSIONS, so
        // the answer arrives in onRequestPermissionsResult.
        new AlertDialog(context, null, getString(R.string.access_request_tip), true,
                DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int dialogId, boolean checked) {
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        }).show();
    }

    // 用户选择了“不再提示”选项后的提示框
    private void showToAppSettingDialog() {
        // Used only after a refusal with "don't ask again". Any button click opens the app's
        // system settings page.
        new AlertDialog(context, null, getString(R.string.access_request_tip), true,
                DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int dialogId, boolean checked) {
                PermissionUtils.toAppSetting(context);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // REQUEST_CODE_RESULT only shows a camera-permission toast on refusal.
        // REQUEST_CODE_PERMISSIONS re-checks the location permissions and escalates to the
        // settings dialog when further prompts are blocked.
        switch (requestCode) {
            case REQUEST_CODE_RESULT:
                if (!PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    showShortToast(getString(R.string.access_request_tip_camera));
                }
                break;
            case REQUEST_CODE_PERMISSIONS:
                PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {

                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        showShortToast(getString(R.string.access_request_tip));
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        showShortToast(getString(R.string.access_request_tip));
                        showToAppSettingDialog();
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * 请求权限相关的回调识别码
     */
    private final int REQUEST_CODE_RESULT = 1;
    /**
     * These ints are final with constant initializers, which makes them compile-time constants
     * that the switch above can use as case labels.
     */
    private final int REQUEST_CODE_PERMISSIONS = 2;
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;
    private static final int REQUEST_TO_DEVICE_SCAN = 1;

    private long firstTime = 0;
}
