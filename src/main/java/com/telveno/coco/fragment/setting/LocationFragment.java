/*
 * Shows and edits location-tracking and geofencing settings, either for the signed-in user or,
 * when careeId is set, for a watched user, and draws a position on a map. The two switches and two
 * pickers send their changes as PUT requests to the same geofencing endpoint. Each successful
 * request re-reads the settings with getGeofencingData, which caches them, refreshes the switches
 * and labels, and restarts the upload timer. An AMap location client delivers a fix about every 5
 * seconds; the newest fix is kept in newLocation, uploaded at the server's interval, and drawn on
 * the map only in the own-user view. When watching another user, the marker comes instead from the
 * last entry of a remote location fetch, shown on an AMap map inside China or a Google map
 * elsewhere.
 */
package com.telveno.coco.fragment.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telveno.coco.activity.SafeZoneActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.model.LocationModel;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * The fragment implements the click, map-ready and location callbacks itself. The same instance is
 * therefore the click listener for every control, the ready callback for the Google map, and the
 * listener of the AMap location client.
 */
public class LocationFragment extends BaseFragment implements View.OnClickListener,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback, AMapLocationListener {

    CheckBox switchLocationTracking;
    CheckBox switchGeofencing;
    TextView tvUpdateTime;
    ImageView ivUpdateTime;
    RelativeLayout rlUpdateTime;
    TextView tvDelayTime;
    ImageView ivArrows;
    RelativeLayout rlDelayTime;
    RelativeLayout rlSafeZone;

    /**
     * Holds the newest successful fix from onLocationChanged; inside China its coordinates have
     * already been rewritten by Utils.toGPSPoint. It stays null until the first fix arrives, and
     * the upload timer skips its ticks while it is null.
     */
    AMapLocation newLocation;

    /**
     * Preference keys that hold the display labels, not numbers, last shown for the update
     * interval and the delay. initView shows these labels before the server reply arrives, and
     * AddGeofencing parses the delay label back into minutes.
     */
    public static final String UPDATE_TIME = "update_time";

    public static final String DELAY_TIME = "delay_time";

    /**
     * Host activity, cast in initData; it supplies careeId and the title, add-button and
     * navigation methods used here.
     */
    private BaseSettingActivity mActivity;
    /**
     * Picker columns as strings: update choices in minutes, hours 0 to 23, and minutes 1 to 59.
     * Picker indexes map straight into these lists, so index 0 of minArray means 1 minute.
     */
    private ArrayList<String> updateArray;
    private ArrayList<String> hrArray;
    private ArrayList<String> minArray;
    private int updateTime = 0;//定位间隔时间(分钟)
    private int time = 0;//最终延时时间(分钟)

    /**
     * Both pickers are built in initData and opened by the row clicks in onClick.
     */
    private OptionsPickerView pvUpdate;
    private OptionsPickerView pvRout;

    /**
     * initMap creates at most one of the two map set-ups and leaves the other pair null. The
     * marker and camera helpers test each one for null to find the live map.
     */
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;

    private MapView gdMapView;
    private AMap gdMapViewMap;

    /**
     * 高德地图
     */
    private com.amap.api.maps.model.LatLng amapLatLng;
    /**
     * Started in initEvent; stopped and destroyed in onDestroyView.
     */
    public AMapLocationClient mlocationClient;
    private com.amap.api.maps.model.Marker gdMarker;

    /**
     * GOOGLE 地图回调的小标记
     */
    private com.google.android.gms.maps.model.Marker marker;


    /**
     * Safe zones from the last settings fetch, cleared and refilled on each successful reply and
     * handed to SafetyZoneFragment by the safe-zone row.
     */
    public List<LocationTrackModel.SafeZonesBean> list = new ArrayList<>();
    /**
     * initData makes sure this is non-null before initView reads it; a successful fetch replaces
     * it.
     */
    private LocationTrackModel locationTrackModel;

    public static LocationFragment createInstance() {
        return new LocationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_location);
        bindView();
        initData();
        initView();
        initEvent();
        return view;
    }


    private void bindView() {
        switchLocationTracking = findView(R.id.switch_location_tracking);
        switchGeofencing = findView(R.id.switch_geofencing);
        tvUpdateTime = findView(R.id.tv_update_time);
        ivUpdateTime = findView(R.id.iv_update_time);
        rlUpdateTime = findView(R.id.rl_update_time);
        tvDelayTime = findView(R.id.tv_delay_time);
        ivArrows = findView(R.id.iv_arrows);
        rlDelayTime = findView(R.id.rl_delay_time);
        rlSafeZone = findView(R.id.rl_safe_zone);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        //回显数据
        String string = SharedPreferencesUtils.readString(DELAY_TIME);
        tvDelayTime.setText(string);

        String string1 = SharedPreferencesUtils.readString(UPDATE_TIME);
        tvUpdateTime.setText(string1);

        // These show the cached model until the reply from getGeofencingData overwrites them in
        // refreshUI.
        switchLocationTracking.setChecked(locationTrackModel.isTracking());
        switchGeofencing.setChecked(locationTrackModel.isGeofencing());


        initMap();
    }

    @Override
    public void initData() {
        // The cast assumes the host is a BaseSettingActivity. A null careeId selects the signed-in
        // user's own settings; otherwise the requests add a GiveeId query for that user.
        mActivity = (BaseSettingActivity) getActivity();
        careeId = mActivity.getCareeId();
        // Settings cached by an earlier fetch; when none are saved, a new default model is used so
        // later reads never meet null.
        locationTrackModel = SharedPreferencesUtils.getLocationTrackModel();
        if (locationTrackModel == null) {
            locationTrackModel = new LocationTrackModel();
        }

        /**
         * 定位时间
         */
        updateArray = new ArrayList<>();
        updateArray.add("1");
        updateArray.add("5");
        updateArray.add("10");
        initUpdateTimePickerUnit(updateArray);
        /**
         * 延时时间
         */
        hrArray = new ArrayList<>();
        minArray = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hrArray.add(i + "");
        }
        for (int i = 1; i < 60; i++) {
            minArray.add(i + "");
        }

        initTimePickerUnit(hrArray, minArray);

        // The fetch is asynchronous, so its reply may land after initView has shown the cached
        // values.
        getGeofencingData();
    }

    private void initMap() {
        // Inside China the AMap MapView is built in code and added to the container. Elsewhere a
        // Google SupportMapFragment fills the container, and on non-mobile devices the container
        // is hidden and no map is created.
        boolean b = Utils.inChina();
        if (b) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fg_map_content);
            gdMapView = new MapView(getContext());
            gdMapView.onCreate(null);
            gdMapView.setFocusable(true);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            gdMapView.setLayoutParams(params);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
            frameLayout.addView(gdMapView, frameParams);
            gdMapViewMap = gdMapView.getMap();
            gdMapViewMap.setMapType(AMap.MAP_TYPE_NORMAL);
            gdMapViewMap.getUiSettings().setZoomControlsEnabled(false);

            // Permission is asked for only in the own-user view; getUserLocation runs in both
            // cases.
            if (careeId == null) {
                requestMorePermissions();
            }
            //刚进入界面的时候走这
            getUserLocation();
        } else {
            if (!ApplicationController.getInstance().isMobile()) {
                findView(R.id.fg_map_content).setVisibility(View.INVISIBLE);
                return;
            }

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            transaction.replace(R.id.fg_map_content, mapFragment).commit();
            // onMapReady on this fragment receives the map once it is loaded.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void initEvent() {
        switchGeofencing.setOnClickListener(this);
        switchLocationTracking.setOnClickListener(this);
        rlUpdateTime.setOnClickListener(this);
        rlDelayTime.setOnClickListener(this);
        rlSafeZone.setOnClickListener(this);

        initLocation();
    }


    public AMapLocationClientOption mLocationOption = null;

    /**
     * Requests high-accuracy fixes every 5000 ms, delivered to onLocationChanged. This rate does
     * not depend on the upload interval that startLocationInternal uses.
     */
    private void initLocation() {
        mlocationClient = new AMapLocationClient(getActivity());
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(5000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);// 每5秒定一次位置
        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * 定位间隔
     *
     * @param updateArray
     */

    private void initUpdateTimePickerUnit(ArrayList<String> updateArray) {
        // On selection, index 1 gives "5": the label becomes "5 " plus the minute string,
        // updateTime becomes 5 and the model interval is set to 5.
        pvUpdate = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = updateArray.get(options1) + " " + getString(R.string.minute); //单位为分钟
                updateTime = Integer.parseInt(updateArray.get(options1));
                locationTrackModel.setInterval(updateTime);
                tvUpdateTime.setText(tx);

                //保存到本地
                if (TextUtils.isEmpty(careeId)) {
                    SharedPreferencesUtils.writeString(UPDATE_TIME, tx);
                    Controller.getGeofenceService().update(updateTime * 60 * 1000);
                }
                // The server receives seconds, so 5 minutes goes out as 300; refreshUI later
                // divides by 60 to show minutes.
                updateInterval(updateTime * 60);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                    }
                })
                .setLabels(this.getString(R.string.unit_mins), null, null)
                .build();
        // Single column; the second and third columns are null.
        pvUpdate.setNPicker(updateArray, null, null);
    }

    /**
     * 延时时间
     *
     * @param hrArray
     * @param minArray
     */
    private void initTimePickerUnit(ArrayList<String> hrArray, ArrayList<String> minArray) {
        pvRout = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx;
                // Hour index 0 drops the hour part of the label. The minutes still come from
                // minArray, which starts at 1, so the shortest delay is 1 minute.
                if (options1 != 0) {
                    tx = hrArray.get(options1) + " " + getString(R.string.hour) + " " + minArray.get(options2) + getString(R.string.minute);
                } else {
                    tx = minArray.get(options2) + " " + getString(R.string.minute);
                }
                // Example: options1 2 and options2 14 read hrArray "2" and minArray "15", so time
                // = 2*60 + 15 = 135 minutes.
                time = Integer.parseInt(hrArray.get(options1)) * 60 + Integer.parseInt(minArray.get(options2));//最终延时的时间(分钟)
                locationTrackModel.setDelayTime(time);
                tvDelayTime.setText(tx);

                // The label is cached only for the own user; AddGeofencing later reads it back.
                if (TextUtils.isEmpty(careeId)) {
                    SharedPreferencesUtils.writeString(DELAY_TIME, tx);
                }

                Updata(time);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                    }
                })
                .setLabels(getString(R.string.unit_h), getString(R.string.unit_mins), null)
                .build();
        pvRout.setNPicker(hrArray, minArray, null);
    }

    /**
     * Sends only the Interval field, in seconds. On success the loading indicator stays on,
     * because getGeofencingData shows it and hides it again while reloading. On failure the code
     * and message go to RequireLogin.
     */
    public void updateInterval(int interval) {
        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }
        showLoading();

        Map<String, Object> map = new HashMap();
        map.put("Interval", interval);

        RequestUtils.put(context, url, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String responseBody) {
                getGeofencingData();
            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                hideLoading();
                RequireLogin(code, msg);
            }
        });
    }

    /**
     * Same request shape as updateInterval, but sends DelayTime in minutes, for example 135.
     */
    public void Updata(int time) {
        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> map = new HashMap();
        map.put("DelayTime", time);
        RequestUtils.put(context, url, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String responseBody) {
                getGeofencingData();
            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                hideLoading();
                RequireLogin(code, msg);
            }
        });

    }


    /**
     * Sends the Tracking flag. The checkbox has already toggled on click, and the reload through
     * getGeofencingData resets it from the server's answer.
     */
    public void AddLocation(final boolean flag) {
        LogUtil.getInstance().d("AddGeofencing -- flag = " + flag);

        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> map = new HashMap();
        map.put("Tracking", flag);
        RequestUtils.put(context, url, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String responseBody) {
                LogUtil.getInstance().d("AddGeofencing Success");
                hideLoading();
                getGeofencingData();
            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                LogUtil.getInstance().d("AddGeofencing Failure");
                hideLoading();
                RequireLogin(code, msg);

            }
        });
    }


    /**
     * Turns geofencing on and sends a DelayTime in minutes. No numeric delay is cached, so the
     * value is recovered from the cached delay label.
     */
    public void AddGeofencing() {
        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        // With no cached label, the delay sent is 10 minutes.
        String time = SharedPreferencesUtils.readString(DELAY_TIME);
        int hour;
        int min;
        if (TextUtils.isEmpty(time)) {
            time = "10";


        } else {
            // The label must begin with its first number, hours or minutes, followed by a space.
            // English labels are recognized by "H" and "Min", the others by the Chinese hour and
            // minute characters.
            if (time.contains("H") || time.contains("Min")) {
                if (time.contains("H") && time.contains("Min")) {
                    // "2 H 15 Min" splits into hour 2, and the leading digits after "H" give min
                    // 15.
                    hour = Integer.parseInt(time.split(" ")[0]);
                    // For a label like "2 H 15 Min", the number that leads the text after "H" is
                    // the minutes value.
                    min = Integer.parseInt(time.split("H")[1].trim().split("\\D")[0]);
                } else {
                    if (time.contains("H")) {
                        hour = Integer.parseInt(time.split(" ")[0]);
                        min = 0;
                    } else {
                        // A minutes-only label such as "45 Min" gives hour 0 and min 45.
                        hour = 0;
                        min = Integer.parseInt(time.split(" ")[0]);
                    }
                }
            } else {
                // Same splitting as the English branch, using the Chinese hour marker to find the
                // minutes.
                if (time.contains("时") && time.contains("分")) {
                    hour = Integer.parseInt(time.split(" ")[0]);
                    min = Integer.parseInt(time.split("时")[1].trim().split("\\D")[0]);
                } else {
                    if (time.contains("时")) {
                        hour = Integer.parseInt(time.split(" ")[0]);
                        min = 0;
                    } else {
                        hour = 0;
                        min = Integer.parseInt(time.split(" ")[0]);
                    }
                }
            }

            // For example, hour 2 and min 15 give 2*60 + 15 = 135. The result is kept as a string
            // and parsed again for the request.
            time = hour * 60 + min + "";
        }

        showLoading();
        Map<String, Object> map = new HashMap();
        map.put("Geofencing", true);
        map.put("DelayTime", Integer.parseInt(time));
        RequestUtils.put(context, url, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String responseBody) {
                hideLoading();
                getGeofencingData();
            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                hideLoading();
                RequireLogin(code, msg);

            }
        });

    }

    /**
     * 删除安全区域
     */
    public void DeleteGeofencing() {


        // Sends Geofencing false; success and failure are handled as in updateInterval.
        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null) {
            url = url + "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> map = new HashMap();
        map.put("Geofencing", false);
        RequestUtils.put(context, url, map, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String responseBody) {
                getGeofencingData();
            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                hideLoading();
                RequireLogin(code, msg);

            }
        });
    }


    /**
     * 刚进界面的时候走
     */
    public void getGeofencingData() {

        // Reads the full settings for the own user or the watched one. Unlike the PUT methods, an
        // empty careeId also counts as the own user here.
        String url = HttpRequest.URL_BASE + "/setting/users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";

        if (!TextUtils.isEmpty(careeId)) {
            url = url + "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> map = new HashMap();
        RequestUtils.get(context, url, map, 0, new MyObserver<ResponseBody>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String responseBody) {
                hideLoading();

                // An empty body leaves the current model and UI unchanged.
                if (TextUtils.isEmpty(responseBody)) {
                    return;
                }
                locationTrackModel = JSON.parseObject(responseBody, LocationTrackModel.class);
                //保存到本地
                if (TextUtils.isEmpty(careeId)) {
                    // Only the own user's settings are cached, so watching someone else never
                    // overwrites them.
                    SharedPreferencesUtils.setLocationTrackModel(locationTrackModel);
                }

                LogUtil.getInstance().i("update locationTrackModel = " + locationTrackModel.toString());

                // The list is cleared first, so a reply with no safe zones empties it.
                list.clear();
                if (locationTrackModel != null && locationTrackModel.getSafeZones() != null) {
                    list.addAll(locationTrackModel.getSafeZones());
                }

                if (locationTrackModel != null && !TextUtils.isEmpty("" + locationTrackModel.getDelayTime())) {
                    // The delay is in minutes: 135 gives hour 2 and min 15, and a label with both
                    // parts; 45 gives hour 0, and the label shows just 45 minutes.
                    int hour = (locationTrackModel.getDelayTime() / 60);
                    int min = locationTrackModel.getDelayTime() % 60;
                    String tx = "";
                    if (hour == 0) {
                        tx = locationTrackModel.getDelayTime() + " " + getString(R.string.unit_mins);
                    } else {
                        tx = hour + " " + getString(R.string.unit_h) + min + " " + getString(R.string.unit_mins);
                    }

                    refreshUI(locationTrackModel, tx);
                    // AddGeofencing parses this cached label back into minutes.
                    if (careeId == null)
                        //保存到本地
                        SharedPreferencesUtils.writeString(DELAY_TIME, tx);
                }


            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                LogUtil.getInstance().d("getGeofencingData Failure");
                hideLoading();
                RequireLogin(code, msg);
            }
        });
    }

    /**
     * Applies a fetched model to the switches and labels, then restarts the upload timer with its
     * interval. The interval is read as seconds: 300 shows as 5 minutes. A missing or sub-1 value
     * is replaced by 60 in the model and shows as 1 minute.
     */
    private void refreshUI(LocationTrackModel info, String tx) {
        switchLocationTracking.setChecked(info.isTracking());
        switchGeofencing.setChecked(info.isGeofencing());
        if (tx == null) tx = "0";
        if (info.getInterval() == null || info.getInterval() < 1) info.setInterval(60);
        tvDelayTime.setText(tx);
        tvUpdateTime.setText(String.format("%d %s", info.getInterval() / 60, getString(R.string.unit_mins)));

        // Restarted on every reload so that a changed interval takes effect.
        startLocationInternal();
    }

    /**
     * 按设定的间隔上传位置信息
     *
     */
    private void startLocationInternal() {

        // Disposing the old timer first keeps only one upload loop running.
        if (subscribe != null) {
            subscribe.dispose();
        }
        // First tick 10 seconds after subscribing, then one every interval seconds; interval 300
        // uploads at 10 s, 310 s, 610 s and so on. Each tick uploads the newest fix. Ticks run on
        // RxJava's default computation scheduler, off the main thread.
        subscribe = Observable.interval(10, locationTrackModel.getInterval(), TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (newLocation != null) {
                            uploadUserLocation(newLocation.getLatitude(), newLocation.getLongitude());
                        }
                    }
                });
    }

    /**
     * Handle of the upload timer; replaced in startLocationInternal and disposed in onDestroyView.
     */
    private Disposable subscribe;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The request sends the opposite of the model's current tracking flag, and the model's
        // geofencing flag is set to match locally. The checkbox is corrected by the reload after
        // success.
        if (id == R.id.switch_location_tracking) {//开关

            if (locationTrackModel.isTracking()) {
                locationTrackModel.setGeofencing(false);
                AddLocation(false);
            } else {
                locationTrackModel.setGeofencing(true);
                AddLocation(true);
            }

        } else if (id == R.id.switch_geofencing) {//开关

            // When geofencing is on, this turns it off. Otherwise the checkbox, which the click
            // has just checked, is unchecked again until the reload after AddGeofencing reports
            // the server state.
            if (locationTrackModel.isGeofencing()) {
                DeleteGeofencing();
            } else {
                switchGeofencing.setChecked(false);
                AddGeofencing();
            }

        } else if (id == R.id.rl_update_time) {//定位时间

            if (pvUpdate != null) {
                pvUpdate.show(v);
            }

        } else if (id == R.id.rl_delay_time) {//延时时间

            if (pvRout != null) {
                pvRout.show(v);
            }

        } else if (id == R.id.rl_safe_zone) {//安全区域


            // The safe zones are passed as a parcelable list under "safety_zone". The host's add
            // button is shown and opens SafeZoneActivity with request code 100; onResume hides
            // that button again.
            SafetyZoneFragment fragment = new SafetyZoneFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("safety_zone", (ArrayList) list);
            fragment.setArguments(bundle);
            mActivity.jump2Next(fragment);
            mActivity.setTitle(getString(R.string.label_location_safe_zones));
            mActivity.setAddVisible(true);
            mActivity.setAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toActivity(SafeZoneActivity.createIntent(context, careeId), 100);
                }
            });

        }
    }


    /**
     * Posts the coordinates with type "gps" for the signed-in user. No listener is passed, so the
     * result is not handled here. It is called from the timer's thread.
     */
    private void uploadUserLocation(Double latitude, Double longitude) {
        String uploadUrl = String.format("https://api.service.example/v1/users/%1$s/location", ApplicationController.getInstance().getCurrentUserId());
        //创建实体类对象传入经度纬度
        LocationModel locationInfo = new LocationModel();
        locationInfo.setLatitude(latitude);
        locationInfo.setLongitude(longitude);
        locationInfo.setType("gps");
        com.telveno.coco.util.HttpRequest.post(locationInfo, uploadUrl, HttpRequest.REQUEST_CODE_LOCATION_SET, null);
    }

    /**
     * 从远程拿位置信息 /v1/users/{userId}/location
     */
    private void getUserLocation() {
        // Fetches the position list for the watched user when careeId is set, otherwise for the
        // own user. The reply goes to updateMapMarkerFromRemote, which draws only for a watched
        // user.
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url;
        if (careeId == null) {
            url = String.format("https://api.service.example/v1/users/%1$s/location", userId);
        } else {
            url = String.format("https://api.service.example/v1/users/%1$s/location", careeId);
        }
        com.telveno.coco.util.HttpRequest.get(null, url, 30, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestID, String response, Exception exception) {
                updateMapMarkerFromRemote(response);
            }
        });
    }


    /**
     * 国外地图的回调
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {


        // Runs the same steps as the AMap branch of initMap: a permission request for the own
        // user, then the remote position fetch.
        mMap = googleMap;

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);

        if (careeId == null) {
            requestMorePermissions();
        }
        getUserLocation();
    }

    /**
     * Null locations are ignored.
     */
    private void updateMarker(Location location) {
        if (location != null)
            updateMarker(location.getLatitude(), location.getLongitude());
    }


    /**
     * Moves one marker on whichever map exists. The Google marker is created at 0,0 the first time
     * and then moved, so it is never recreated. For AMap the coordinates first go through
     * Utils.gps2gd, and the marker is created at the converted point or moved there.
     */
    private void updateMarker(double latitude, double longitude) {
        LogUtil.getInstance().e("refresh marker");
        if (mMap != null) {
            if (marker == null) {
                MarkerOptions markerOptions = new MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(0.0, 0.0));
                marker = mMap.addMarker(markerOptions);
            }
            marker.setPosition(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
        }

        if (gdMapViewMap != null) {
            DPoint dPoint = Utils.gps2gd(getContext(), new LatLng(latitude, longitude));
            LatLng latLng = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());

            if (gdMarker == null) {
                com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions().position(latLng).draggable(true);

                gdMarker = gdMapViewMap.addMarker(markerOptions);
            } else {
                gdMarker.setPosition(latLng);
            }
        }
    }

    private void updateCamera(Location location) {
        if (location != null) {
            updateCamera(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Centers the live map at zoom 15: the Google map jumps and the AMap map animates. The AMap
     * map again gets coordinates converted by Utils.gps2gd.
     */
    private void updateCamera(double latitude, double longitude) {
        LogUtil.getInstance().e("refresh location");
        if (mMap != null) {
            com.google.android.gms.maps.CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), 15f);
            mMap.moveCamera(cameraUpdate);
        }

        if (gdMapViewMap != null) {
            DPoint dPoint = Utils.gps2gd(getContext(), new LatLng(latitude, longitude));
            LatLng latLng = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
            com.amap.api.maps.CameraUpdate cameraUpdate = com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15f);
            gdMapViewMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Device fixes move the map only in the own-user view; a watched user's position comes from
     * updateMapMarkerFromRemote instead.
     */
    private void updateMapMarkerFromGPS(Location location) {
        if (careeId == null) {
            updateCamera(location);
            updateMarker(location);
        }
    }

    /**
     * 从远程回来的定位信息
     * Parse the remote response to update the marker for remote locating
     *
     * @param jsonResponse json
     */
    private void updateMapMarkerFromRemote(String jsonResponse) {
        // Remote positions are drawn only when watching a careeId. Only the last (newest) element is
        // used. An empty or bad response, or a missing field, is caught and logged, and the map
        // stays as it was.
        if (careeId != null)
            try {
                JSONArray array = JSON.parseArray(jsonResponse);
                JSONObject obj = array.getJSONObject(array.size() - 1);
                double lat = obj.getDouble("latitude");
                double lng = obj.getDouble("longitude");
                updateCamera(lat, lng);
                updateMarker(lat, lng);
            } catch (Exception e) {
                LogUtil.getInstance().e("LocationService:" + e.toString());
            }
    }


    /**
     * Returning false lets the Google map run its default my-location behaviour.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
    }


    // ---------------------------------------------------------------------------------------------
    // -- Check Permissions
    // ---------------------------------------------------------------------------------------------

    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final int REQUEST_CODE_RESULT = 1;
    private final int REQUEST_CODE_PERMISSIONS = 2;
    /**
     * Request codes passed to the alert dialogs; their click handlers do not read them.
     */
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;

    /**
     * Asks for fine and coarse location. If the user refused before, an explanation dialog appears
     * and its button asks again. If the user refused with don't-ask, the request is made directly.
     * If permission is already granted, nothing happens.
     */
    private void requestMorePermissions() {
        PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                showExplainDialog();
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }

            @Override
            public void onHasPermission() {

            }
        });
    }

    private void showExplainDialog() {
        // Any button asks for the permissions again, since isPositive is not checked.
        new AlertDialog(context, null, getString(R.string.access_request_tip), true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        }).show();
    }

    /**
     * Same dialog, but its button opens the app's system settings page.
     */
    private void showToAppSettingDialog() {
        new AlertDialog(context, null, getString(R.string.access_request_tip), true, DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                PermissionUtils.toAppSetting(context);
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle(getString(R.string.title_location));
        mActivity.setAddVisible(false);

        if (gdMapView != null) {
            gdMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gdMapView != null) {
            gdMapView.onPause();
        }
    }

    /**
     * The upload timer and the location client stop before the view goes, so their callbacks no
     * longer touch released views. The map objects are then torn down and nulled, which makes the
     * marker and camera helpers skip them.
     */
    @Override
    public void onDestroyView() {
        if (subscribe != null) {
            subscribe.dispose();
        }
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        super.onDestroyView();
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            mapFragment.onDestroy();
            mapFragment = null;
        }
        if (gdMapView != null) {
            gdMapView.onDestroy();
            gdMapViewMap = null;
            gdMapView = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation newLocation) {
        LogUtil.getInstance().d("onLocationChanged: " + newLocation);
        if (newLocation != null && newLocation.getErrorCode() == 0) {
            this.newLocation = newLocation;
            if (Utils.isInChinaViaLatLnt(newLocation.getLatitude(), newLocation.getLongitude())) {
                LocationModel locationModel = Utils.toGPSPoint(newLocation.getLatitude(), newLocation.getLongitude());
                newLocation.setLatitude(locationModel.getLatitude());
                newLocation.setLongitude(locationModel.getLongitude());
            }
            updateMapMarkerFromGPS(newLocation);
        }
    }
}
