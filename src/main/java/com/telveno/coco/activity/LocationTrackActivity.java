/*
 * Shows and edits one user's location settings: whether tracking is on, whether geofencing is on,
 * the geofencing delay time, and the list of safe zones. Every setting lives on one server
 * endpoint, built from the current user id plus an optional GiveeId query when a care-receiver id
 * came in the intent. Each change is sent as a PUT or POST, and on success getGeofencingData
 * reloads the whole model and UpdataUI redraws the checkboxes, delay text and list from it.
 * Deleting a zone is the exception: it removes the row locally instead of reloading. The
 * EVENT_SAFEZONE event and a result from SafeZoneActivity also trigger the reload.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.adapter.LocationTrackAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.interfaces.DeleteClickListener;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.model.TrackEventbus;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * @brief 安全区域列表
 */
public class LocationTrackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DeleteClickListener
{
    public ImageView ivBack;

    public ListView listView;

    public LocationTrackAdapter adapter;
    public CheckBox cbLocationTrack;

    public CheckBox cbGeofencing;

    /**
     * Backing list given to the adapter in initData. UpdataUI and deleteData change it in place
     * and then notify the adapter, so it must not be reassigned.
     */
    public List<LocationTrackModel.SafeZonesBean> list;


    public Button btAdd;
    /**
     * Delay in whole minutes from the last picker choice: hours * 60 + minutes.
     */
    private int time = 0;

    public boolean isFirst = true;

    /**
     * Last model parsed from the server. getGeofencingData replaces it wholesale, so local setter
     * calls on it last only until the next refresh.
     */
    private LocationTrackModel locationTrackModel = new LocationTrackModel();
    public final static int GET_DATA = 100;
    public final static int UPDATA_DATA = 110;
    public final static int DELETE_DATA = 120;
    /**
     * Position of the most recent delete request. deleteData's success callback removes whatever
     * position this holds when the response arrives.
     */
    public int deleteIndex = 0;

    private static final String TAG = "LocationTrackActivity";
    private OptionsPickerView pvRout;

    /**
     * Picker columns: hrArray holds "0".."23" and minArray holds "1".."59", so a choice of zero
     * minutes cannot be made.
     */
    private ArrayList<String> hrArray;
    private ArrayList<String> minArray;
    public LinearLayout lyDelaytime;
    public TextView tvDelaytime;
    public String unit = "";

    /**
     * Without a care-receiver extra, careeId stays null and every request targets the current
     * user's own settings with no GiveeId query.
     */
    public static Intent createIntent(Context context, String unit)
    {
        Intent intent = new Intent(context, LocationTrackActivity.class).putExtra("unit", unit);
        return intent;
    }

    /**
     * The care-receiver id is stored under the key supplied by ApplicationController, the same key
     * onCreate reads it back with.
     */
    public static Intent createIntent(Context context, String careeid, String unit)
    {
        Intent intent = new Intent(context, LocationTrackActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeid).putExtra("unit", unit);
        return intent;
    }

    public LinearLayout lySafezone;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tracking);
        // careeId and unit must be read before initData, because the adapter and the first request
        // both use them.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        unit = getIntent().getStringExtra("unit");
        // Registered before the first load so an EVENT_SAFEZONE post during loading is not missed.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initView must run first because initData and initEvent use the views it finds. initEvent
        // must come after initData because it needs the adapter.
        initView();
        initData();
        initEvent();
    }


    /**
     * Any event with this tag reloads the settings. The payload is not read.
     */
    @Subscriber(tag = "EVENT_SAFEZONE")
    public void TrackSafeZone(TrackEventbus eventbus)
    {
        getGeofencingData();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView()
    {
        list = new ArrayList<LocationTrackModel.SafeZonesBean>();
        ivBack = findView(R.id.ibTopbarReturn);
        listView = findView(R.id.listview_location);
        cbLocationTrack = findView(R.id.cb_location_tracking);
        cbGeofencing = findView(R.id.cb_location_geofencing);
        btAdd = findView(R.id.bt_location_add);
        lyDelaytime = findView(R.id.ly_location_delay_time);
        lySafezone = findView(R.id.ly_safezone_add);
        tvDelaytime = findView(R.id.tv_delay_time);
    }

    @Override
    public void initData()
    {
        adapter = new LocationTrackAdapter(this, list, careeId, unit);
        listView.setAdapter(adapter);
        hrArray = new ArrayList<>();
        minArray = new ArrayList<>();

        // Hours 0 to 23, stored as strings because the picker shows them directly.
        for (int i = 0; i < 24; i++)
        {
            hrArray.add(i + "");
        }
        // Starts at 1, so the shortest delay the picker can produce is 1 minute and the longest is
        // 23 * 60 + 59 = 1439.
        for (int i = 1; i < 60; i++)
        {
            minArray.add(i + "");
        }

        initTimePickerUnit(hrArray, minArray);
        getGeofencingData();
    }

    @Override
    public void initEvent()
    {
        cbLocationTrack.setOnClickListener(this);
        cbGeofencing.setOnClickListener(this);
        btAdd.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        lyDelaytime.setOnClickListener(this);
        adapter.SetOnDeleteClick(this);
    }


    /**
     * Builds the two-column hour/minute picker once. The delay-time row's click only shows it.
     */
    private void initTimePickerUnit(final ArrayList<String> hrArray, final ArrayList<String> minArray)
    {
        pvRout = new OptionsPickerBuilder(LocationTrackActivity.this, new OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v)
            {
                //返回的分别是三个级别的选中位置
                String minText = "";
                String tx = "";
                // Hour index 0 is the value "0", so only minutes are shown. For example, options2
                // = 4 gives "5" plus the minutes unit.
                if (options1 == 0)
                {
                    //小时为0分钟不为零
                    minText = minArray.get(options2) + getString(R.string.unit_mins);
                    tx = minText;
                }
                else
                {
                    //小时和分钟都不为零
                    tx = hrArray.get(options1) + getString(R.string.unit_h) + " " + minArray.get(options2) + getString(R.string.unit_mins);
                }

                // Parses the chosen strings back to numbers. For options1 = 1 and options2 = 29: 1
                // * 60 + 30 = 90 minutes.
                time = Integer.parseInt(hrArray.get(options1)) * 60 + Integer.parseInt(minArray.get(options2));
                locationTrackModel.setDelayTime(time);
                tvDelaytime.setText(tx);
                isFirst = false;
                // Sends the new delay to the server. Its success callback reloads the model, which
                // then overwrites the label set just above.
                LocationTrackActivity.this.Updata(time);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener()
        {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3)
            {
            }
        })

                .setLabels(getString(R.string.unit_h), getString(R.string.unit_mins), null)
                .build();
        pvRout.setNPicker(hrArray, minArray, null);
    }


    @Override
    public void onClick(View v)
    {
        // Clicks are handled only when avoidRepeatClick returns false; a rapid repeat on the same
        // view is dropped.
        if (!ToolUtil.avoidRepeatClick(v))
        {
            int id = v.getId();
            if (id == R.id.ibTopbarReturn)
            {
                finish();
            }
            else if (id == R.id.ly_location_delay_time)
            {
                if (pvRout != null)
                {
                    pvRout.show(v);
                }
            }
            else if (id == R.id.bt_location_add)
            {
                // Opens SafeZoneActivity with request code GET_DATA. onActivityResult reloads only
                // when that activity returns RESULT_OK with a zone.
                toActivity(SafeZoneActivity.createIntent(LocationTrackActivity.this, careeId), GET_DATA);
            }
            else if (id == R.id.cb_location_tracking)
            {
                // Sends the opposite of the stored tracking flag: Tracking = false when it is on,
                // true when it is off. The geofencing flag set here is local only, and the refresh
                // after a successful PUT replaces the whole model.
                if (locationTrackModel.isTracking())
                {
                    locationTrackModel.setGeofencing(false); // 追踪开则 安全区域关
                    AddLocation(false);
                }
                else
                {
                    locationTrackModel.setGeofencing(true);  // 追踪关则 安全区域开
                    AddLocation(true);
                }
            }
            else if (id == R.id.cb_location_geofencing)
            {
                // On turns geofencing off with a PUT. Off creates it with a POST.
                if (locationTrackModel.isGeofencing())
                {
                    DeleteGeofencing();
                }
                else
                {
                    // The click has already toggled the box. It is unchecked here so it shows
                    // checked only after the refresh reports geofencing on.
                    cbGeofencing.setChecked(false);
                    AddGeofencing();
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    /**
     * Loads the full settings model (flags, delay time, safe zones) and hands it to UpdataUI. The
     * other requests call this after they succeed so the screen always reflects the server.
     */
    public void getGeofencingData()
    {
        // Same endpoint for reads and writes. The HTTP method decides the action: GET reads, PUT
        // changes fields, POST enables geofencing.
        String url = HttpRequest.URL_BASE + "/setting/" + "users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null)
        {
            url += "?GiveeId=" + careeId;
        }
        showLoading();

        RequestUtils.get(this, url, new HashMap<String, Object>()
                , 0, new MyObserver<ResponseBody>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        hideLoading();

                        // An empty body is replaced with a minimal JSON object, so parsing yields
                        // a model with default values instead of working from an empty string.
                        if (TextUtils.isEmpty(result))
                        {
                            result = "{success:true}";
                        }

                        locationTrackModel = JSON.parseObject(result, LocationTrackModel.class);
                        if (locationTrackModel != null)
                        {
                            UpdataUI(locationTrackModel);
                        }
                        else
                        {
                            // UpdataUI does nothing with null, so the screen keeps its previous
                            // state.
                            UpdataUI(null);
                        }

                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String res)
                    {
                        hideLoading();
                        // On failure the error code and body go to RequireLogin; the screen is
                        // left as it was.
                        RequireLogin(errorCode, res);

                    }
                });

    }

    /**
     * PUTs only the DelayTime field, in minutes.
     */
    public void Updata(int time)
    {
        String url = HttpRequest.URL_BASE + "/setting/" + "users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null)
        {
            url += "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("DelayTime", time);

        RequestUtils.put(this,
                url,
                params,
                0,
                new MyObserver<ResponseBody>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        // The loading indicator is not hidden here. getGeofencingData shows it
                        // again and hides it when the reload completes.
                        getGeofencingData();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String res)
                    {
                        hideLoading();
                        RequireLogin(errorCode, res);

                    }
                });
    }

    /**
     * PUTs only the Tracking field. The caller passes the negation of the current tracking state.
     */
    public void AddLocation(boolean isTracking)
    {

        LogUtil.getInstance().d("AddLocation -- flag = " + isTracking);
        String url = HttpRequest.URL_BASE + "/setting/" + "users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null)
        {
            url += "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("Tracking", isTracking);

        RequestUtils.put(this,
                url,
                params,
                0,
                new MyObserver<ResponseBody>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        hideLoading();
                        getGeofencingData();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String res)
                    {
                        hideLoading();
                        RequireLogin(errorCode, res);
                    }
                });
    }

    /**
     * POSTs Geofencing = true with a fixed DelayTime of 10 minutes. The refresh on success brings
     * in the server's values.
     */
    public void AddGeofencing()
    {
        String url = HttpRequest.URL_BASE + "/setting/" + "users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null)
        {
            url += "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("Geofencing", true);
        params.put("DelayTime", 10);

        RequestUtils.post(this,
                url,
                params,
                0,
                new MyObserver<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        hideLoading();
                        getGeofencingData();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String res)
                    {
                        hideLoading();
                        RequireLogin(errorCode, res);
                    }
                });
    }

    /**
     * Turns geofencing off with a PUT of Geofencing = false. Like Updata, it leaves hiding the
     * loading indicator to the reload.
     */
    public void DeleteGeofencing()
    {
        String url = HttpRequest.URL_BASE + "/setting/" + "users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing";
        if (careeId != null)
        {
            url += "?GiveeId=" + careeId;
        }

        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("Geofencing", false);

        RequestUtils.put(this,
                url,
                params,
                0,
                new MyObserver<ResponseBody>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        getGeofencingData();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String res)
                    {
                        hideLoading();
                        RequireLogin(errorCode, res);
                    }
                });
    }


    /**
     * The path starts at "setting/" without HttpRequest.URL_BASE and is passed as-is to
     * RequestUtils.delete. The zone id comes from the list row.
     */
    public void deleteData(int id)
    {
        String path = "setting/" + "users/" + ApplicationController.getInstance().getCurrentUserId() + "/geofencing/safezone/" + id;
        if (careeId != null)
        {
            path += "?GiveeId=" + careeId;
        }

        showLoading();
        RequestUtils.delete(this, path,
                new HashMap<String, Object>(),
                0,
                new MyObserver<ResponseBody>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        hideLoading();
                        // Removes the row locally instead of reloading. This relies on deleteIndex
                        // still pointing at the row whose id was sent.
                        list.remove(deleteIndex);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String res)
                    {
                        hideLoading();
                        RequireLogin(errorCode, res);
                    }
                });
    }


    /**
     * Redraws every control from one model. A null model changes nothing.
     */
    public void UpdataUI(LocationTrackModel model)
    {
        if (model != null)
        {
            // The delay-time row and the add-safe-zone row appear only while geofencing is on.
            if (model.isGeofencing())
            {
                cbGeofencing.setChecked(true);
                lyDelaytime.setVisibility(View.VISIBLE);
                lySafezone.setVisibility(View.VISIBLE);
            }
            else
            {
                cbGeofencing.setChecked(false);
                lyDelaytime.setVisibility(View.GONE);
                lySafezone.setVisibility(View.GONE);
            }
            if (model.isTracking())
            {
                cbLocationTrack.setChecked(true);
            }
            else
            {
                cbLocationTrack.setChecked(false);
            }

            // The int is concatenated with "", so this check passes whenever a model is present.
            if (!TextUtils.isEmpty(model.getDelayTime() + ""))
            {
                // Splits minutes into hours and the remainder. For example, 90 gives hour 1, min
                // 30, and 45 gives hour 0.
                int hour = model.getDelayTime() / 60;
                int min = model.getDelayTime() % 60;

                if (hour == 0)
                {
                    // Under an hour, the total minutes are shown as-is. Unlike the picker's label,
                    // the hour form below has no space between the parts.
                    tvDelaytime.setText(model.getDelayTime() + getString(R.string.unit_mins));
                }
                else
                {
                    tvDelaytime.setText(hour + getString(R.string.unit_h) + min + getString(R.string.unit_mins));
                }

            }
            // The list is cleared and refilled in place rather than replaced, so the adapter keeps
            // the same instance. A null zone list empties it.
            if (model.getSafeZones() != null)
            {
                list.clear();
                list.addAll(model.getSafeZones());
                adapter.notifyDataSetChanged();
            }
            else
            {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // A result counts only when it carries a non-null "locationMode" zone. Then the whole
            // model is reloaded from the server instead of inserting the returned zone.
            if (requestCode == GET_DATA)
            {
                LocationTrackModel.SafeZonesBean bean = (LocationTrackModel.SafeZonesBean) data.getSerializableExtra("locationMode");
                if (bean != null)
                {
                    getGeofencingData();
                }
            }
        }
    }

    /**
     * Called by the adapter's delete control with the row position. That position is saved for the
     * success callback, and the row's id is sent to the server.
     */
    @Override
    public void onClickDelete(int index)
    {
        deleteIndex = index;
        deleteData(list.get(index).getId());
    }
}
