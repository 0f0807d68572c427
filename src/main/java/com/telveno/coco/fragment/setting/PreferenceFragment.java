/*
 * Shows two radio-button pairs, one for 12- or 24-hour time and one for Metric or Imperial units,
 * for the current user or, when the setting activity supplies a caree id, for that id through a
 * GiveeId query parameter. On creation the buttons are first set from the cached current user,
 * then the profile is fetched from "setting/users/{userId}/profile" and the buttons are redrawn
 * from the result. Each click changes the held userModel and PUTs its Unit and TimeFormat to the
 * same path. A time-format click always saves the held model as the current user. A unit click
 * saves it and syncs the unit through SyncQiwoDataUtils only when there is no caree id.
 */
package com.telveno.coco.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.util.JSON;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class PreferenceFragment extends BaseFragment implements View.OnClickListener {
    RadioButton rb24h, rb12h, rbMetric, rbImperical;
    private BaseSettingActivity mActivity;
    private String userId;
    /**
     * Starts as the cached current user from initData and is replaced by the fetched profile in
     * getCareeProfile, so clicks edit whichever model was loaded last.
     */
    private UserModel userModel;

    public static PreferenceFragment createInstance() {
        PreferenceFragment fragment = new PreferenceFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_preference);
        bindView();
        // initData must run before initView, because refreshUI reads userModel and the profile
        // request needs userId and careeId; bindView must run before both, because they touch the
        // radio buttons.
        initData();
        initView();
        initEvent();
        return view;
    }

    private void bindView() {
        rb24h = findView(R.id.rb_24h);
        rb12h = findView(R.id.rb_12h);
        rbMetric = findView(R.id.rb_metric);
        rbImperical = findView(R.id.rb_imperical);
    }

    @Override
    public void initView() {
        refreshUI(userModel);
        getCareeProfile();
    }

    @Override
    public void initData() {
        //获取组间变量
        mActivity = (BaseSettingActivity) getActivity();
        // A null careeId means the user is editing their own profile; a non-null one adds
        // "?GiveeId=" to both the GET and the PUT.
        careeId = mActivity.getCareeId();
        userModel = ApplicationController.getInstance().getCurrentUser();
        userId = ApplicationController.getInstance().getCurrentUserId();
        LogUtil.getInstance().d("careeId = " + careeId);
        LogUtil.getInstance().d(String.valueOf(userModel));
    }

    @Override
    public void initEvent() {
        rb12h.setOnClickListener(this);
        rb24h.setOnClickListener(this);
        rbImperical.setOnClickListener(this);
        rbMetric.setOnClickListener(this);
    }

    /**
     * Builds the same URL as getCareeProfile, so with userId "42" and careeId "7" it is
     * "setting/users/42/profile?GiveeId=7". Both fields are sent on every call, whichever one
     * changed.
     */
    private void UploadProfile(UserModel model) {
        String s = "setting/users/%1$s/profile";
        String url = String.format(s, userId);
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }
        LogUtil.getInstance().d("url = " + url);
        Map<String, String> map = new HashMap<>();
        // A null or empty unit is sent as "Imperial", which matches refreshUI checking Imperial
        // for any unit that is not "Metric".
        if (TextUtils.isEmpty(model.getUnit())) {
            map.put("Unit", "Imperial");
        } else {
            map.put("Unit", model.getUnit());
        }
        map.put("TimeFormat", model.getTimeFormat());
        LogUtil.getInstance().d("params = " + map);
        // Each showLoading is matched by a hideLoading in both callbacks, so the indicator clears
        // on success and on failure.
        showLoading();
        // A time format not yet chosen is null, and the request body leaves it out.
        RequestUtils.put(context, url, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                LogUtil.getInstance().e("code = " + code + " --- errorMsg = " + errorMsg);
                hideLoading();
                RequireLogin(code, errorMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until some model exists, either the cached current user or a fetched
        // profile.
        if (userModel == null) {
            return;
        }
        int i = view.getId();
        if (i == R.id.rb_12h) {
            // The strings "12" and "24" are what refreshUI compares against; only "24" checks the
            // 24-hour button.
            userModel.setTimeFormat("12");
            ApplicationController.getInstance().saveCurrentUser(userModel);
            UploadProfile(userModel);

        } else if (i == R.id.rb_24h) {
            userModel.setTimeFormat("24");
            ApplicationController.getInstance().saveCurrentUser(userModel);
            UploadProfile(userModel);

        } else if (i == R.id.rb_imperical) {
            userModel.setUnit("Imperial");
            UploadProfile(userModel);
            // Local save and device sync happen only for the user's own profile; Imperial passes
            // 1,1 and Metric passes 0,0 to SyncUnit.
            if (careeId == null){
                ApplicationController.getInstance().saveCurrentUser(userModel);
                SyncQiwoDataUtils.SyncUnit(context, 1,1);
            }

        } else if (i == R.id.rb_metric) {
            userModel.setUnit("Metric");
            UploadProfile(userModel);
            if (careeId == null){
                ApplicationController.getInstance().saveCurrentUser(userModel);
                SyncQiwoDataUtils.SyncUnit(context, 0 ,0);
            }
        }
    }

    private void getCareeProfile() {
        String url = "setting/users/%1$s/profile";
        url = String.format(url, userId);
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }
        LogUtil.getInstance().d("url = " + url);
        showLoading();
        RequestUtils.get(getActivity(), url, new HashMap<String, String>(), 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("result = " + result);
                hideLoading();
                // Replacing userModel here means later clicks modify and upload the fetched
                // profile, not the cached one.
                userModel = JSON.parseObject(result, UserModel.class);
                LogUtil.getInstance().d("getCareeProfile userModel = " + userModel.toString());
                refreshUI(userModel);

            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                hideLoading();
            }
        });

    }
    /**
     * A null model leaves the buttons as they are. Any unit other than exactly "Metric", including
     * null, checks Imperial; any time format other than "24" checks 12h.
     */
    private void refreshUI(UserModel model){
        if (model != null){
            if (model.getUnit() != null && model.getUnit().equals("Metric")){
                rbMetric.setChecked(true);
            } else {
                rbImperical.setChecked(true);
            }

            if (model.getTimeFormat() != null && model.getTimeFormat().equals("24")){
                rb24h.setChecked(true);
            } else {
                rb12h.setChecked(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
