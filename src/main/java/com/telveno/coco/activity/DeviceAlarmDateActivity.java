/*
 * Lets the user pick an alarm date and returns it to the calling screen. The date passed in as
 * INTENT_VALUE is shown in tvDate and also sets the picker's starting date. Tapping the date row
 * opens the picker, and each selection rewrites tvDate. The forward action returns tvDate's
 * trimmed text under RESULT_VALUE with RESULT_OK, and dates use the MM/dd/yyyy pattern in both
 * directions.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telveno.coco.common.R;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class DeviceAlarmDateActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private static final String TAG = "DeviceAlarmDate";
    private LinearLayout llDate;
    private TimePickerView pvTime;
    private TextView tvDate;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceAlarmDateActivity.class);
    }

    public static Intent createIntent(Context context, String date) {
        // The extra key is the same literal that initData reads back.
        return new Intent(context, DeviceAlarmDateActivity.class).putExtra("INTENT_VALUE", date);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_device_alarm_date);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        this.llDate = findView(R.id.ll_alarm_date);
        this.tvDate = findView(R.id.tv_alarm_date);
    }

    public void initData() {
        String date = getIntent().getStringExtra("INTENT_VALUE");
        this.tvDate.setText(date);
        // The picker must be built after setText, because it reads its starting date from tvDate.
        initTimePicker();
    }

    public void initEvent() {
        this.llDate.setOnClickListener(this);
    }

    public void onClick(View view) {
        // Rapid repeat taps are filtered out before the view id is checked.
        if (!ToolUtil.avoidRepeatClick(view) && view.getId() == R.id.ll_alarm_date) {
            this.pvTime.show(view);
        }
    }

    public void onReturnClick(View view) {
        finish();
    }

    public void onForwardClick(View view) {
        String date = StringUtil.getTrimedString(this.tvDate);
        this.intent = new Intent();
        // The caller reads the chosen date under the RESULT_VALUE key.
        this.intent.putExtra("RESULT_VALUE", date);
        setResult(RESULT_OK, this.intent);
        // The exit animation is set before finish so that this close slides out to the left.
        this.exitAnim = R.anim.left_push_out;
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void finish() {
        super.finish();
    }

    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
    }

    public boolean onLongClick(View view) {
        return false;
    }

    public void onDragBottom(boolean rightToLeft) {
    }

    private void initTimePicker() {
        Calendar shownDate = TimeUtil.str2Calendar(StringUtil.getTrimedString(this.tvDate), "MM/dd/yyyy");
        Calendar today = TimeUtil.date2Calendar(new Date());
        this.pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            public void onTimeSelect(Date date, View view) {
                // The picked date is written back as MM/dd/yyyy, the same pattern initTimePicker
                // parses, so reopening the picker starts on the last choice.
                String pickedDate = TimeUtil.date2Str(date, "MM/dd/yyyy");
                DeviceAlarmDateActivity.this.tvDate.setText(pickedDate);
                Log.i(DeviceAlarmDateActivity.TAG, date.toString());
            }
        }).setRangDate(today, null).setDate(shownDate).build();
    }
}
