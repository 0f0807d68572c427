/*
 * Drives the emergency tab: it shows the user's emergency contacts, opens an emergency session
 * (ECT) from a tap or an SOS event, and joins or declines sessions that other users open. Session
 * state lives in ectId, isStartEct and started. An ectId equal to the current user id means this
 * user opened the session, any other non-empty value names the user who did, and an empty value
 * means there is none. While a session runs, an Rx interval polls members, vitals and location and
 * draws them into the lists, text views and whichever map initMap set up. Events from two event
 * buses feed this flow, and closeEmerengency resets all of it and refreshes the contacts.
 */
package com.telveno.coco.fragment.emergency;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telveno.coco.activity.EctCallActivity;
import com.telveno.coco.activity.EctCallReceivedActivity;
import com.telveno.coco.adapter.EctCallAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.common.service.ConferenceService;
import com.telveno.coco.common.value.ConferenceValue;
import com.telveno.coco.eventbusmodel.BandUserNotifications;
import com.telveno.coco.eventbusmodel.Event;
import com.telveno.coco.eventbusmodel.LeaveEct;
import com.telveno.coco.eventbusmodel.ReveivedEct;
import com.telveno.coco.model.ECTHealthModel;
import com.telveno.coco.model.EctMemberModel;
import com.telveno.coco.model.EmergencyContactModel;
import com.telveno.coco.model.Location;
import com.telveno.coco.model.LocationModel;
import com.telveno.coco.model.NetStateEvent;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.CircleImageView;
import com.telveno.coco.view.MapContainer;
import com.telveno.coco.view.MyListView;
import com.telveno.coco.vo.NotificationVo;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.NetUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Receives clicks, map readiness, dialog buttons, location-button events, permission results and
 * conference callbacks; onMyLocationClick, onDialogButtonClick, onConnect and onError are empty
 * and only satisfy their interfaces.
 */
public class EmergencyTabFragment extends BaseFragment implements View.OnClickListener,
        OnMapReadyCallback, AlertDialog.OnDialogButtonClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, ConferenceService.VideoCallListener {

    private MyListView listViewcall;
    private MyListView listViewReceived;
    private LinearLayout lybloodPressure;
    private LinearLayout lyHrv;
    private LinearLayout lyTemp;
    /**
     * Captured once when the fragment is built and passed unchanged to every contact avatar load,
     * whereas onResume passes a fresh time for the user's own avatar.
     */
    private String timestamp = String.valueOf(new Date().getTime());
    private ScrollView ectcallScrollview;
    private ScrollView ectReceivedScrollview;
    private TextView tvHrv;
    private TextView tvTemp;
    private TextView tvBlood;
    private TextView tvHeartRate;
    private TextView tvFirstName;
    private TextView tvNoEmergency;
    private CircleImageView ivIncomingAvatar;
    private ImageButton iv_camera;
    private Button ectCall911;
    private Button ectReceived911;
    //bottom scrollview
    private Button btn_ect_care_team;
    private Button btn_ect_care_team_video;
    private LinearLayout ly_ect_call_members;
    //head
    private CircleImageView civUserFacePhoto;

    private GoogleMap mMap;
    private MapView gdMapView;
    private Marker gdMarker;
    private AMap gdMapViewMap;
    private List<EctMemberModel> listcall;
    private List<EctMemberModel> listReceived;
    private EctCallAdapter adaptercall;
    private EctCallAdapter adapterReceived;
    //receieve ect
    private ImageView ivectcallLeave;
    private ImageView ivectReceivedLeave;

    /**
     * An empty string means no session. It is set from ec-id in a push response, from the givee id
     * of an incoming notification, or to the current user id for a band call, and closeEmerengency
     * clears it. Request URLs are formatted from it, so they must be built before any reset.
     */
    private String ectId = "";
    /**
     * True once this user's own session is open; onClick then joins the conference instead of
     * pushing a new session.
     */
    private boolean isStartEct = false;
    /**
     * Starts true, so the care-team buttons only show a toast until getEmergencyContact has found
     * at least one contact.
     */
    private boolean isNoEmergency = true;
    /**
     * Non-null exactly while polling runs; every response callback checks it and drops results
     * that arrive after stopTimer.
     */
    private Disposable timer;

    /**
     * Last coordinate plotted on the AMap path, used to skip redrawing an unchanged fix; the
     * Google map path does not touch these fields.
     */
    private float lastLng = 0F;
    private float lastLat = 0F;

    /**
     * First name of the user who opened an incoming session, taken from the notification and shown
     * in the header and in the no-watch toast.
     */
    private String name;

    /**
     * Requested together by requestMorePermissions whenever the dial button is tapped without
     * CALL_PHONE.
     */
    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE};
    /**
     * Request codes that onRequestPermissionsResult switches on; the two dialog codes are handed
     * to the explain and settings dialogs.
     */
    private final int REQUEST_CODE_RESULT = 1;
    private final int REQUEST_CODE_PERMISSIONS = 2;
    private final int LOCATION_PERMISSION_REQUEST_CODE = 3;
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;

    public static EmergencyTabFragment createInstance() {
        EmergencyTabFragment fragment = new EmergencyTabFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers with both buses. The tag-based @Subscriber methods below listen on the simple
        // bus and the @Subscribe methods on greenrobot's. Both are unregistered in onDestroy, not
        // in onDestroyView.
        EventBus.getDefault().register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        setContentView(R.layout.emergency_tab_fragment);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before initData sets the emergency-number labels and builds the map,
        // and before initEvent attaches listeners to them.
        initView();
        initData();
        initEvent();
        // The conference service calls onConnect, onDisconnect and onError back on this fragment.
        Controller.getConferenceService().addListener(this);
        doImmersive("");
    }

    @Override
    public void onDestroyView() {
        // Counterpart of the addListener(this) call in onActivityCreated. The AMap view was
        // created by hand in initMap, so its onDestroy is called here and the reference is
        // cleared.
        Controller.getConferenceService().addListener(null);
        if (gdMapView != null) {
            gdMapView.onDestroy();
            gdMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initView() {

        ectcallScrollview = findView(R.id.scrollview_ectcall);
        ectReceivedScrollview = findView(R.id.scrollview_ect_recevied);
        ivectcallLeave = findView(R.id.ib_ect_leave);
        ivectReceivedLeave = findView(R.id.ib_ect_leave_ect_received);

        btn_ect_care_team = findView(R.id.btn_ect_care_team);
        btn_ect_care_team_video = findView(R.id.ib_ect_open_video);

        ectCall911 = findView(R.id.ib_ect_call_911);
        ectReceived911 = findView(R.id.ib_ect_call_received_911);
        ly_ect_call_members = findView(R.id.ll_ect_members);

        tvFirstName = findView(R.id.tv_firstname);
        ivIncomingAvatar = findView(R.id.civ_user_face_photo_ect_received);
        tvBlood = findView(R.id.tv_blood_pressure);
        tvHeartRate = findView(R.id.tv_heart_rate);
        tvHrv = findView(R.id.tv_hrv);
        tvTemp = findView(R.id.tv_temperature);
        View llCoco = findView(R.id.btn_phone_call);
        View llColl911 = findView(R.id.ll_btn_911);
        // On non-mobile devices the phone-call and emergency-number buttons are hidden.
        if (!ApplicationController.getInstance().isMobile()) {
            llCoco.setVisibility(View.GONE);
            llColl911.setVisibility(View.GONE);
        }

        lybloodPressure = findView(R.id.ly_blood_pressure);
        lyHrv = findView(R.id.ly_hrv);
        lyTemp = findView(R.id.ly_temperature);
        iv_camera = findView(R.id.ib_open_video);

        listViewcall = findView(R.id.listview_ect_call);
        listViewReceived = findView(R.id.listview_ect_received);
        civUserFacePhoto = findView(R.id.civ_user_face_photo);
        tvNoEmergency = findView(R.id.tv_no_emergency_contacts);


        MapContainer mapContainer = (MapContainer) findViewById(R.id.map_container);
        mapContainer.setScrollView(ectReceivedScrollview);

        // Both adapters wrap these exact list instances, so renderMembers and closeEmerengency
        // change them in place and notify, rather than replacing them.
        listcall = new ArrayList<>();
        listReceived = new ArrayList<>();
        adaptercall = new EctCallAdapter(listcall, getActivity());
        adapterReceived = new EctCallAdapter(listReceived, getActivity());
        listViewcall.setAdapter(adaptercall);
        listViewReceived.setAdapter(adapterReceived);
    }

    @Override
    public void initData() {
        // The same Utils.inChina check chooses the number dialled in onClick, so the label and the
        // dialled number agree.
        if (Utils.inChina()) {
            ectCall911.setText("120");
            ectReceived911.setText("120");
        } else {
            ectCall911.setText("911");
            ectReceived911.setText("911");
        }
        initMap();
    }

    @Override
    public void initEvent() {
        iv_camera.setOnClickListener(this);
        btn_ect_care_team.setOnClickListener(this);
        btn_ect_care_team_video.setOnClickListener(this);
        ectCall911.setOnClickListener(this);
        ectReceived911.setOnClickListener(this);

        ivectReceivedLeave.setOnClickListener(this);
        ivectcallLeave.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts are fetched again on every resume, so the empty state and isNoEmergency follow
        // the server's current list.
        getEmergencyContact();
        String imagePic = SharedPreferencesUtils.readString("avatar_url");
        if (imagePic != null && TextUtils.isEmpty(imagePic) == false) {
            GlideUtil.loadAvatar(context, imagePic, civUserFacePhoto, String.valueOf(new Date().getTime()));
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            doImmersive("Emergency frag on onHidden");
        }
    }

    //获取紧急联系人
    private void getEmergencyContact() {
        // The server wraps the list in a Contacts field. A missing field or the literal "[]" shows
        // the empty message and sets isNoEmergency; anything else shows the rows and renders them.
        // Parse errors and request failures are ignored, which leaves the previous view in place.
        String url = String.format("setting/users/%1$s/econtacts", ApplicationController.getInstance().getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        RequestUtils.get(getActivity(), url, params, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(response);
                    String Contacts = object.getString("Contacts");
                    if (Contacts == null || Contacts.equals("[]")) {
                        tvNoEmergency.setVisibility(View.VISIBLE);
                        listViewcall.setVisibility(View.GONE);
                        ly_ect_call_members.setVisibility(View.GONE);
                        isNoEmergency = true;
                    } else {
                        tvNoEmergency.setVisibility(View.GONE);
                        listViewcall.setVisibility(View.VISIBLE);
                        ly_ect_call_members.setVisibility(View.VISIBLE);
                        isNoEmergency = false;
                        List<EmergencyContactModel> lists = com.alibaba.fastjson.JSON.parseArray(Contacts, EmergencyContactModel.class);
                        if (lists != null) {
                            renderEmergencyContacts(lists);
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {

            }
        });
    }

    private void renderEmergencyContacts(List<EmergencyContactModel> emergencycontacts) {
        // Clearing first keeps repeated refreshes from stacking duplicate rows. Each row is
        // inflated with attachToRoot false, so it takes the container's layout params and is then
        // added once. A null entry still adds an empty row.
        ly_ect_call_members.removeAllViews();
        for (int i = 0; i < emergencycontacts.size(); i++) {
            final EmergencyContactModel contacts = emergencycontacts.get(i);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ect_member_view, ly_ect_call_members, false);
            CircleImageView civEctMemberFacePhoto = view.findViewById(R.id.civ_ect_member_face_photo);
            TextView emergencyName = view.findViewById(R.id.tv_ect_member_name);
            TextView emergencyDistance = view.findViewById(R.id.tv_ect_member_distance);
            if (contacts != null) {
                if (contacts.getFirstName() != null) {
                    emergencyName.setText(contacts.getFirstName());
                }
                if (contacts.getDistance() != null) {
                    emergencyDistance.setText(contacts.getDistance());
                }
                // The avatar URL is the face-photo template filled with the contact's user id.
                String url = String.format(HttpRequest.URL_USER_FACE_PHOTO, contacts.getUserId());
                GlideUtil.loadAvatar(context, url, civEctMemberFacePhoto, timestamp);
            }
            ly_ect_call_members.addView(view);
        }
    }

    public void startTimer() {
        LogUtil.getInstance().i("startTimer");
        // 1秒后开始，每1.5秒轮询成员、体征和位置
        if (timer == null) {
            // The first tick comes after 1000 ms and then every 1500 ms, so requests go out at 1.0
            // s, 2.5 s, 4.0 s and so on. The null check makes a second call keep the existing
            // subscription instead of adding another, but the net-speed calculation is started on
            // every call.
            timer = Observable.interval(1000, 1500, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        public void accept(Long number) throws Exception {
                            LogUtil.getInstance().i("member TimerTask");
                            getEctMembers();
                            getEctHealthData();
                            getUserLocation();
                        }
                    });
        }
        NetUtil.getInstance().startCalculateNetSpeed();
    }

    // 暂停
    public void stopTimer() {
        // Nulling the timer is what the response callbacks test, so any poll still in flight is
        // discarded when it returns.
        NetUtil.getInstance().stopCalculate();
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    /**
     * Opens a session owned by this user. The description uses the first name, or the phone when
     * the name is null. Source is app for a tap and band for an SOS. Only a response containing
     * ec-id switches the UI to the active state and starts polling; any other body leaves it idle.
     */
    private void doEctPush(final String type) {
        String userUuid = ApplicationController.getInstance().getCurrentUserId();
        String firstName = ApplicationController.getInstance().getCurrentUser().getFirstName();
        if (firstName == null) {
            firstName = ApplicationController.getInstance().getCurrentUser().getPhone();
        }

        String url = String.format("emergency/users/%1$s/ect", userUuid);
        Map<String, Object> params = new HashMap<>();
        params.put("Id", 60341);
        params.put("Description", String.format(getString(R.string.push_description_ect), firstName));
        params.put("Source", "app");
        if (type.equals("SOS")) params.put("Source", "band");
        RequestUtils.post(getActivity(), url, params, 0, new MyObserver<String>() {

            @Override
            public void onSuccess(String response) {
                LogUtil.getInstance().d("doEctPush result = " + response);
                try {
                    com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(response);
                    if (object.containsKey("ec-id")) {
                        ectId = object.getString("ec-id");
                        ivectcallLeave.setVisibility(View.VISIBLE);
                        btn_ect_care_team.setVisibility(View.GONE);
                        btn_ect_care_team_video.setVisibility(View.VISIBLE);
                        isStartEct = true;
                        startTimer();
                    }
                } catch (Exception e) {
                    LogUtil.getInstance().e("doEctPush error = " + e.getMessage());
                }

            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                LogUtil.getInstance().e("doEctPush onFailure errorMsg = " + errorMsg);
                hideLoading();
                // The warning dialog appears only for a tapped ECT push that fails with code 424;
                // SOS failures are only logged.
                if (type.equals("ECT") && code.equals("424")) {
                    AlertDialog dialog = new AlertDialog(context, null,
                            getString(R.string.no_emergency_tips),
                            false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void getEctMembers() {
        String userUuid = ApplicationController.getInstance().getCurrentUserId();
        // Polled on each tick. Responses that arrive after stopTimer are dropped. When Active is
        // false the session is over on the server, and closeEmerengency tears it down locally.
        String url = String.format("emergency/users/%1$s/ect/members?ec-id=%2$s", userUuid, ectId);
        Map<String, Object> params = new HashMap<>();
        RequestUtils.get(getActivity(), url, params, 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (timer == null) {
                    return;
                }
                LogUtil.getInstance().d("members result:" + response);
                try {
                    com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(response);
                    if (ectId == null) {
                        return;
                    }
                    String result = object.getString("EctMembers");
                    if (object.getBoolean("Active")) {
                        if (result != null) {
                            List<EctMemberModel> members = com.alibaba.fastjson.JSON.parseArray(result, EctMemberModel.class);
                            if (members != null) {
                                // Choosing the list by owner keeps the caller and recipient
                                // screens apart. The full member list is also posted on
                                // EVENT_ECT_MEMBER for other subscribers.
                                if (ectId.equals(ApplicationController.getInstance().getCurrentUserId())) {
                                    //自己发起
                                    ly_ect_call_members.setVisibility(View.GONE);
                                    renderMembers(members, listViewcall, 0);
                                } else {
                                    //被人拉进ect
                                    renderMembers(members, listViewReceived, 1);
                                }
                                EventBus.getDefault().post(members, "EVENT_ECT_MEMBER");
                            }
                        }
                    } else {
                        closeEmerengency();
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
            }
        });
    }

    /**
     * flag 0 replaces the caller list and any other value replaces the received list, each in
     * place and followed by a notify on its own adapter.
     */
    private void renderMembers(List<EctMemberModel> lists, MyListView listView, int flag) {
        if (flag == 0) {
            listcall.clear();
            listcall.addAll(lists);
            adaptercall.notifyDataSetChanged();
        } else {
            listReceived.clear();
            listReceived.addAll(lists);
            adapterReceived.notifyDataSetChanged();
        }


    }

    /**
     * Reports an activity string for the current session to the server; the result is only logged.
     */
    private void changeActivity(String activity) {
        String userUuid = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format("emergency/users/%1$s/ect/activity?ec-id=%2$s", userUuid, ectId);
        Map<String, Object> params = new HashMap<>();
        params.put("Activity", activity);
        RequestUtils.put(getActivity(), url, params, 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String response) {
                LogUtil.getInstance().d("changeActivity result = " + response);
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                LogUtil.getInstance().e("changeActivity onFailure");
            }
        });
    }

    /**
     * Runs only for sessions opened by someone else: the location fetched is that of the session
     * owner, whose id is ectId.
     */
    private void getUserLocation() {
        if (ectId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            return;
        }
        String url = String.format("users/%1$s/location", ectId);
        Map<String, Object> params = new HashMap<>();
        RequestUtils.get(getActivity(), url, params, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
                if (timer == null) {
                    return;
                }
                if (TextUtils.isEmpty(response)){
                    return;
                }
                List<LocationModel> locations = com.telveno.library.util.JSON.parseArray(response, LocationModel.class);
                if (locations != null && locations.size() > 0) {
                    //最后一个是最新的
                    float flatitude = (float) locations.get(locations.size() - 1).latitude;
                    float flongitude = (float) locations.get(locations.size() - 1).longitude;

                    // The coordinates pass through float and then back to double, so both map
                    // paths use the same rounded value.
                    Location location = new Location();
                    location.setLatitude(flatitude);
                    location.setLongitude(flongitude);
                    // The Google map exists only after onMapReady. Each update clears all
                    // overlays, moves the camera to zoom 15 and adds a fresh marker.
                    if (mMap != null) {
                        mMap.clear();
                        double latitiude = location.getLatitude().floatValue();
                        double longitude = location.getLongitude().floatValue();
                        LatLng nearLat = new LatLng(latitiude, longitude);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nearLat, 15));
                        mMap.addMarker(new MarkerOptions().position(nearLat).title(""));
                    } else if (gdMapView != null) {
                        LogUtil.getInstance().e("gps received，refreshing Map lng:" + flongitude + "  lat:" + flatitude);
                        // 判断是否需要刷新
                        if (flongitude == lastLng && flatitude == lastLat) {
                            return;
                        }
                        lastLng = flongitude;
                        lastLat = flatitude;
                        DPoint point = Utils.gps2gd(getContext(), new com.amap.api.maps.model.LatLng(flatitude, flongitude));
                        com.amap.api.maps.model.LatLng targetPoint = new com.amap.api.maps.model.LatLng(point.getLatitude(), point.getLongitude());
                        if (gdMarker == null) {
                            // 绘制一个标记
                            com.amap.api.maps.model.MarkerOptions markerOption = new com.amap.api.maps.model.MarkerOptions().position(targetPoint)
                                    .draggable(true);
                            gdMarker = gdMapViewMap.addMarker(markerOption);
                        } else {
                            // 移到指定位置
                            gdMarker.setPosition(targetPoint);
                        }

                        // 将地图缩放到指定级别
                        gdMapViewMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(targetPoint, 15));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {

            }
        });
    }


    /**
     * Runs only for sessions opened by someone else. It asks the current user's vitals endpoint
     * for the heart rate and temperature of the givee named by ectId. An empty body or {} leaves
     * the previous values in place.
     */
    private void getEctHealthData() {
        if (ectId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            return;
        }
        String url = null;
        if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "emergency/users/" + ApplicationController.getInstance().getCurrentUserId() + "/ect/vitals";
        } else {
            url = "/emergency/users/{user_uuid}/ect/vitals";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("data", "hr,temp");
        params.put("giveeId", ectId);
        RequestUtils.get(getActivity(), url, params, 1, new MyObserver<ResponseBody>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String response) {
                if (timer == null) {
                    return;
                }
                try {
                    if (TextUtils.isEmpty(response) || response.equals("{}")) {
                        return;
                    } else {
                        ECTHealthModel healthModel = com.alibaba.fastjson.JSON.parseObject(response, ECTHealthModel.class);
                        if (!TextUtils.isEmpty(healthModel.getBAND() + "")) {
                            // A BAND value of 0 shows the no-watch toast, naming the session
                            // owner, on every poll that reports it.
                            if(healthModel.getBAND() == 0){
                                showShortToast( "No data. " + name + " does not wear SmartWatch.");
                            }
                        }
                        if (!TextUtils.isEmpty(healthModel.getHR() + "")) {
                            // Readings that are not positive show a dash instead of a zero.
                            if (healthModel.getHR() > 0) {
                                tvHeartRate.setText(healthModel.getHR() + "");
                            } else {
                                tvHeartRate.setText("-");
                            }
                        }else{
                            tvHeartRate.setText("-");
                        }
                        if (!TextUtils.isEmpty(healthModel.getTEMP() + "")) {
                            if (healthModel.getTEMP() > 0.0f) {
                                String unit = ApplicationController.getInstance().getCurrentUser().getUnit();
                                // Metric users see Celsius to one decimal, so 36.64 becomes
                                // "36.6". Everyone else, including users with a null unit, sees
                                // the ToolUtil Fahrenheit conversion.
                                if (unit != null && unit.equals("Metric")) {
                                    tvTemp.setText(String.format("%.1f", healthModel.getTEMP()));
                                } else {
                                    double tempf = ToolUtil.formatCelsiusToFahrenheit(healthModel.getTEMP());
                                    tvTemp.setText(String.format("%.1f", tempf));
                                }

                            } else {
                                tvTemp.setText("-");
                            }
                        }else{
                            tvTemp.setText("-");
                        }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {

            }
        });
    }

    /**
     * Accepts an incoming session. The leave button appears and the conference starts only after
     * the server confirms ACCEPTED; on failure only the spinner is hidden.
     */
    private void joinProgress() {
        String userUuid = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format("emergency/users/%1$s/ect/activity?ec-id=%2$s", userUuid, ectId);
        Map<String, Object> params = new HashMap<>();
        params.put("Activity", "ACCEPTED");
        showLoading();
        RequestUtils.put(getActivity(), url, params, 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String response) {
                hideLoading();
                ivectReceivedLeave.setVisibility(View.VISIBLE);
                LogUtil.getInstance().w("joinProgress start conference");
                Controller.getConferenceService().start(new ConferenceValue(ApplicationController.getInstance().getCurrentUser().getFirstName(), ApplicationController.getInstance().getCurrentUserId(), ectId));
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * The URL is built before closeEmerengency clears ectId, so the local reset can run before the
     * request while the PUT still names the declined session.
     */
    private void declineECT() {
        String userUuid = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format("emergency/users/%1$s/ect/activity?ec-id=%2$s", userUuid, ectId);
        closeEmerengency();
        Map<String, Object> params = new HashMap<>();
        params.put("Activity", "DECLINED");
        showLoading();
        RequestUtils.put(getActivity(), url, params, 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String response) {
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Starts the video conference for the current session and reports ON_CALL through
        // changeActivity.
        if (id == R.id.ib_open_video) {
            LogUtil.getInstance().w("open_video start conference");
            Controller.getConferenceService().start(new ConferenceValue(ApplicationController.getInstance().getCurrentUser().getFirstName(), ApplicationController.getInstance().getCurrentUserId(), ectId));
            changeActivity("ON_CALL");
        } else if (id == R.id.btn_ect_care_team || id == R.id.ib_ect_open_video) {
            LogUtil.getInstance().d("isStartEct = " + isStartEct);
            // Without contacts nothing starts. With an open session the tap only joins the
            // conference. Otherwise a new session is pushed and EctCallActivity opens at once,
            // without waiting for the push response.
            if(isNoEmergency){
                this.showShortToast(getString(R.string.no_emergency_contacts));
                return;
            }
            if (isStartEct) {
                LogUtil.getInstance().w("isStartEct start conference");
                Controller.getConferenceService().start(new ConferenceValue(ApplicationController.getInstance().getCurrentUser().getFirstName(), ApplicationController.getInstance().getCurrentUserId(), ectId));
            } else {
                doEctPush("ECT");
                startActivity(new Intent(getActivity(), EctCallActivity.class));
            }
        } else if (id == R.id.ib_ect_call_911 || id == R.id.ib_ect_call_received_911) {
            String call911 = null;
            if (Utils.inChina()) {
                call911 = "120";
            } else {
                call911 = "911";
            }
            phoneCall(call911);
        } else if (id == R.id.ib_ect_leave || id == R.id.ib_ect_leave_ect_received) {
            // Both leave buttons share one confirmation dialog, and only its positive button
            // leaves.
            AlertDialog dialog = new AlertDialog(context, null, getString(R.string.dialog_ect_leave),
                    true, 1, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (!isPositive) return;
                    leaveEct();
                }
            });
            dialog.show();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, and the user still places the call.
     * Without CALL_PHONE the permission flow runs instead and the dialer does not open, so the
     * user must tap again after granting.
     */
    private void phoneCall(String phone) {
        if (PermissionUtils.checkPermission(context, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            startActivity(intent);
        } else {
            requestMorePermissions();
        }
    }

    /**
     * In China an AMap MapView is created in code, added to the map frame and driven through its
     * lifecycle by hand. Elsewhere a Google SupportMapFragment replaces the frame's content and
     * reports back through onMapReady, while non-mobile devices get the frame hidden and no map.
     */
    private void initMap() {
        if (Utils.inChina()) {
            FrameLayout mapLayout = (FrameLayout) findViewById(R.id.fg_googlemap);
            gdMapView = new MapView(getContext());
            gdMapView.onCreate(null);
            gdMapView.setFocusable(true);
            gdMapView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mapLayout.addView(gdMapView, params);
            gdMapViewMap = gdMapView.getMap();
            gdMapViewMap.setMapType(AMap.MAP_TYPE_NORMAL);
            gdMapViewMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            if (!ApplicationController.getInstance().isMobile()) {
                View view = findView(R.id.fg_googlemap);
                view.setVisibility(View.INVISIBLE);
                return;
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
            transaction.replace(R.id.fg_googlemap, supportMapFragment);
            // commitAllowingStateLoss lets the transaction run even after the state has been
            // saved, accepting that it may be lost on restore.
            transaction.commitAllowingStateLoss();
            supportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs mMap is null, so location updates that arrive earlier skip the Google
        // path.
        mMap = googleMap;
    }

    /**
     * Reached only from the location permission result. It requests fine location again if it is
     * still missing, and otherwise turns on the my-location layer once the map is ready.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * A previous refusal shows the explanation dialog, whose positive button requests again. A
     * refusal with don't-ask requests all three permissions directly. Either request reports back
     * under REQUEST_CODE_PERMISSIONS.
     */
    private void requestMorePermissions() {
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

    private void showExplainDialog() {
        AlertDialog dialog = new AlertDialog(context, null, getString(R.string.access_request_911),
                true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {

                if (isPositive) {
                    PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shown after a permanent refusal; the positive button takes the user to the app's system
     * settings page, where the permission can still be granted.
     */
    private void showToAppSettingDialog() {
        AlertDialog dialog = new AlertDialog(context, null, getString(R.string.access_request_911),
                true, DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {

                if (isPositive) {
                    PermissionUtils.toAppSetting(context);
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map apply its default behaviour of centring on the user.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull android.location.Location location) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The REQUEST_CODE_PERMISSIONS case has no break. After its refusal toasts, control
        // continues into the location case, so granting fine location in the bulk request also
        // enables the my-location layer.
        switch (requestCode) {
            case REQUEST_CODE_RESULT:
                if (!PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    showShortToast(getString(R.string.access_request_tip_camera));
                }
                break;
            case REQUEST_CODE_PERMISSIONS:
                PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS,
                        new PermissionUtils.PermissionCheckCallBack() {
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
                // 继续检查定位权限
            case LOCATION_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    enableMyLocation();
                }
                break;

        }
    }

    /**
     * The owner ends the session through the end-session URL and a participant leaves through the
     * leave-session URL. Both are formatted with the user id and ectId before closeEmerengency
     * clears it, and the local reset does not wait for the DELETE.
     */
    private void leaveEct() {
        started = false;
        LogUtil.getInstance().d("leave ECT");
        NetUtil.getInstance().stopCalculate();
        String userUuid = ApplicationController.getInstance().getCurrentUserId();
        String url = HttpRequest.URL_ECT_LEAVE_SESSION;
        if (ectId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            url = HttpRequest.URL_ECT_END_SESSION;
        }
        url = String.format(url, userUuid, ectId);
        showLoading();
        closeEmerengency();
        RequestUtils.delete(getActivity(), url, new HashMap<>(), 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String response) {
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                hideLoading();
            }
        });
    }

    @Subscriber(tag = "EVENT_NOTIFICATION_EMERGENCY_PUSH")
    public void onPushEmergency(NotificationVo vo) {
        // Shows the received-session screen for a session opened by someone else, with the leave
        // button visible at once, and starts polling. Of the vitals rows, only temperature stays
        // visible. A push naming the current user updates only ectId, name and the vitals rows.
        ectId = vo.getGiveeId();
        lyTemp.setVisibility(View.VISIBLE);
        lyHrv.setVisibility(View.GONE);
        lybloodPressure.setVisibility(View.GONE);
        name = vo.getGiveeFirstName();
        String url = vo.getGiveeId();
        LogUtil.getInstance().d("incoming avatar:" + url);
        if (!ectId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            ectcallScrollview.setVisibility(View.GONE);
            ectReceivedScrollview.setVisibility(View.VISIBLE);
            ivectReceivedLeave.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                tvFirstName.setText(name);
            }
            startTimer();
        }
    }

    /**
     * 其他人给自己发起ect，显示message
     *
     * @param arrayList
     */

    @Subscriber(tag = "EVENT_NOTIFICATION_EMERGENCY")
    public void onNotificationEmergency(List<NotificationVo> arrayList) {
        // Expects at least one notification, since an empty list throws here, and uses only the
        // first. Unlike the push path, it hides the leave button until joinProgress succeeds and
        // opens EctCallReceivedActivity in a new task so the user can accept or decline.
        NotificationVo vo = arrayList.get(0);
        ectId = vo.getGiveeId();
        lyTemp.setVisibility(View.VISIBLE);
        lyHrv.setVisibility(View.GONE);
        lybloodPressure.setVisibility(View.GONE);
        name = vo.getGiveeFirstName();
        LogUtil.getInstance().d("incoming avatar2:" + vo.getGiveeId());
        if (!ectId.equals(ApplicationController.getInstance().getCurrentUserId())) {
            ectcallScrollview.setVisibility(View.GONE);
            ectReceivedScrollview.setVisibility(View.VISIBLE);
            ivectReceivedLeave.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(name)) {
                tvFirstName.setText(name);
            }
            String url = String.format(HttpRequest.URL_USER_FACE_PHOTO, vo.getGiveeId());
            GlideUtil.loadAvatar(getActivity(), url, ivIncomingAvatar);

            Intent intent = new Intent(getActivity(), EctCallReceivedActivity.class);
            intent.putExtra("notifications", vo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            startTimer();
        }
    }

    @Subscriber(tag = "EVENT_EMERGENCY_CALL")
    public void onCallEmergency(BandUserNotifications message) {
        LogUtil.getInstance().i("onCallEmergency");
        // A band call makes this user the session owner without a push request: ectId becomes the
        // user's own id, the active UI is shown, and polling starts if it is not already running.
        ectId = ApplicationController.getInstance().getCurrentUserId();
        isStartEct = true;
        ivectcallLeave.setVisibility(View.VISIBLE);
        btn_ect_care_team.setVisibility(View.GONE);
        btn_ect_care_team_video.setVisibility(View.VISIBLE);
        startActivity(new Intent(getActivity(), EctCallActivity.class));
        if (timer == null) {
            startTimer();
        }
    }

    @Subscriber(tag = "EVENT_RECEIVED_ECT")
    public void onCallReceived(ReveivedEct received) {
        LogUtil.getInstance().w("stop timer from onCallReceived");
        // The flag carries the user's answer from the received-call screen: true joins, false
        // stops polling and declines.
        if (received.flag) {
            joinProgress();
        } else {
            stopTimer();
            declineECT();
        }
    }

    public void closeEmerengency() {
        // Tears down local session state in a fixed order. Polling stops first so in-flight
        // responses are dropped, then the lists and vitals are blanked, then ectId and the buttons
        // are reset and the conference is stopped.
        LogUtil.getInstance().w("stop timer from closeEmerengency");
        started = false;
        stopTimer();
        ectcallScrollview.setVisibility(View.VISIBLE);
        ectReceivedScrollview.setVisibility(View.GONE);
        ly_ect_call_members.setVisibility(View.VISIBLE);
        listcall.clear();
        listReceived.clear();
        adapterReceived.notifyDataSetChanged();
        adaptercall.notifyDataSetChanged();
        tvTemp.setText("-");
        tvHrv.setText("-");
        tvHeartRate.setText("-");
        tvBlood.setText("-");
        // The video's END is reported while the session id is still set: the disconnect that the
        // stop below brings arrives only after the reset.
        if (Controller.getConferenceService().isRunning()) {
            updateVideoCallService("END");
        }
        ectId = "";
        btn_ect_care_team.setVisibility(View.VISIBLE);
        btn_ect_care_team_video.setVisibility(View.GONE);
        isStartEct = false;
        ivectcallLeave.setVisibility(View.GONE);
        ivectReceivedLeave.setVisibility(View.GONE);
        Controller.getConferenceService().stop();

        // Fetching the contacts again restores the idle screen's empty state; subscribers to
        // EVENT_ECT_LEAVE receive the integer 1.
        getEmergencyContact();
        EventBus.getDefault().post(1, "EVENT_ECT_LEAVE");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Stops polling when the fragment is destroyed, so the interval does not outlive it.
        stopTimer();
    }

    /**
     * Left empty because every dialog shown here supplies its own listener.
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

    @Override
    public void onConnect() {

    }

    /**
     * Sends a CallStatus for the video of the current session. When the configured URL holds the
     * user placeholder and a user id is known, a concrete path built from the user id and ectId
     * replaces it; otherwise the configured URL is used as it is. Failures go to RequireLogin with
     * the error code.
     */
    public void updateVideoCallService(String status) {
        String url = HttpRequest.VideoCall;
        if (url.contains("{user_uuid}") && !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "feed/users/" + ApplicationController.getInstance().getCurrentUserId() + "/videos/" + ectId;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("CallStatus", status);
        RequestUtils.put(getActivity(), url, params, 0, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                hideLoading();
                RequireLogin(code, errorMsg);
            }
        });
    }

    @Override
    public void onDisconnect() {
        // A null or blank ectId means no session is left, so a disconnect that arrives after
        // closeEmerengency reports nothing.
        if (ectId != null && !ectId.trim().isEmpty()) {
            updateVideoCallService("END");
        }
    }

    @Override
    public void onError() {
    }

    /**
     * Set when an accept event starts the conference and cleared by leaveEct and closeEmerengency,
     * so repeated accept events for one session start it only once.
     */
    boolean started;

    @Subscriber(tag = "EVENT_LEAVE_ECT")
    public void onCallLeaveECT(LeaveEct leaveECT) {
        // Any value other than leave or accept is ignored.
        if (leaveECT.leave.equals("leave")) {
            leaveEct();
        } else if (leaveECT.leave.equals("accept")) {
            if (started) return;
            started = true;
            // The conference is keyed by the current user's first name and id together with ectId,
            // the same values every other start call here uses.
            Controller.getConferenceService().start(new ConferenceValue(ApplicationController.getInstance().getCurrentUser().getFirstName(), ApplicationController.getInstance().getCurrentUserId(), ectId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSOS(Event.SOS message) {
        LogUtil.getInstance().d("onSOS  = " + message.canceled);
        // A cancelled SOS leaves the current session; otherwise a session is pushed with band as
        // its source.
        if (message.canceled) {
            LogUtil.getInstance().i("onReceive ECT  ：MessageEvent.LEAVE_ECT");
            leaveEct();
        } else {
            doEctPush("SOS");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStateEvent(NetStateEvent netStateEvent) {
        // Every NetStateEvent shows the weak-network toast; the event's contents are not read.
        showShortToast(getString(R.string.weak_network_tip));
    }
}
