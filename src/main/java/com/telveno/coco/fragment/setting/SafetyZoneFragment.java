/*
 * Shows the list of safe zones in a RecyclerView, starting from a "safety_zone" argument list when
 * one is given. Each time the fragment resumes it fetches geofencing data, stores the parsed model
 * in SharedPreferences, and refills the list in place. Tapping a row opens SafeZoneActivity for
 * that zone. With a caree id, the geofencing request adds a GiveeId query parameter.
 */
package com.telveno.coco.fragment.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.telveno.coco.activity.SafeZoneActivity;
import com.telveno.coco.adapter.SafeZoneAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class SafetyZoneFragment extends BaseFragment {
    RecyclerView rlContent;
    private SafeZoneAdapter mAdapter;
    /**
     * Reassigned only in initData, before the adapter is built. After that it must stay the same
     * instance, which is why getGeofencingData clears and refills it instead of assigning a new
     * list.
     */
    private List<LocationTrackModel.SafeZonesBean> mList = new ArrayList<>();
    private LocationTrackModel locationTrackModel;

    public static SafetyZoneFragment createInstance() {
        SafetyZoneFragment fragment = new SafetyZoneFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_safety_zone);
        bindView();
        initData();
        initView();
        initEvent();
        return view;
    }

    private void bindView() {
        rlContent = findView(R.id.rl_content);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        //获取组间变量
        BaseSettingActivity mActivity = (BaseSettingActivity) getActivity();
        // The caree id decides whether getGeofencingData adds GiveeId and is passed on to
        // SafeZoneActivity.
        careeId = mActivity.getCareeId();
        // The list comes from the "safety_zone" argument when one is given and is the same object
        // the adapter holds, so later edits to mList show after notifyDataSetChanged.
        if (getArguments() != null && getArguments().getParcelableArrayList("safety_zone") != null) {
            mList = getArguments().getParcelableArrayList("safety_zone");
        }
        mAdapter = new SafeZoneAdapter(mList);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rlContent.setLayoutManager(manager);
        rlContent.setAdapter(mAdapter);

        // Falls back to an empty model when nothing is stored, so locationTrackModel is non-null
        // before the first fetch returns.
        locationTrackModel = SharedPreferencesUtils.getLocationTrackModel();
        if (locationTrackModel == null) {
            locationTrackModel = new LocationTrackModel();
        }
    }

    @Override
    public void initEvent() {
        mAdapter.setOnItemClick(new SafeZoneAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // The position indexes mList, the same list the adapter shows; the zone, the value
                // 1 and careeId go into the intent.
                toActivity(SafeZoneActivity.createIntent(context, mList.get(position), 1,careeId));
            }
        });
    }

    /**
     * Called from onResume, so the list is reloaded on first display and again on returning from
     * SafeZoneActivity.
     */
    public void getGeofencingData() {
        String s = "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        String url = HttpRequest.URL_BASE + s;
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }
        showLoading();
        RequestUtils.get(context, url, new HashMap<String, String>(), 0, new MyObserver<ResponseBody>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("getGeofencingData Success");
                hideLoading();
                // An empty response body is replaced with a minimal JSON object before parsing,
                // and that object is also what gets stored in preferences.
                if (TextUtils.isEmpty(result)) {
                    result = "{success:true}";
                }
                locationTrackModel = JSON.parseObject(result, LocationTrackModel.class);
                SharedPreferencesUtils.setLocationTrackModel(locationTrackModel);
                LogUtil.getInstance().i("update locationTrackModel = " + locationTrackModel.toString());
                // Clearing before addAll replaces the previous rows instead of adding to them; a
                // response with no safe zones leaves the list empty.
                mList.clear();
                if (locationTrackModel != null && locationTrackModel.getSafeZones() != null) {
                    mList.addAll(locationTrackModel.getSafeZones());
                }
                // Needed because the adapter holds mList itself and is not told about the in-place
                // change otherwise.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                LogUtil.getInstance().d("getGeofencingData Failure");
                hideLoading();
                RequireLogin(code, errorMsg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getGeofencingData();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
