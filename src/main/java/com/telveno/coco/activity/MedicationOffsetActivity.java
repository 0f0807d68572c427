/*
 * Lets the user edit a medication's time offset and hands the edited pair back as the activity
 * result. The offset arrives from the launching intent as unsigned minutes plus an English
 * direction literal. onCreate stores the incoming extras in working fields, and both the minutes
 * dialog and the direction picker overwrite those fields. The picker's choice reaches them through
 * a Handler message rather than directly. Leaving by the back key or the return button goes
 * through saveAndExit, which compares the working fields with the untouched launch extras to
 * choose between RESULT_OK and RESULT_CANCELED.
 */
package com.telveno.coco.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen for editing a medication's time offset: an unsigned number of minutes and the direction
 * "Before" or "After". Returns both as result extras under INTENT_VALUE_OFFSET_TIME and
 * INTENT_VALUE_OFFSET_DIRECTION, which MedicationDetailActivity turns back into a signed offset.
 */
public class MedicationOffsetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MedicationOffsetActivity";

    public static final String INTENT_VALUE_TIME = "INTENT_VALUE_OFFSET_TIME";
    public static final String INTENT_VALUE_DIRECTION = "INTENT_VALUE_OFFSET_DIRECTION";

    /**
     * The direction literals the caller compares with; the picker shows them through
     * R.string.before and R.string.after in the same order.
     */
    public static final List<String> DIRECTIONS = Arrays.asList("Before", "After");

    /**
     * The what code of the one message mHandler acts on; the picker callback sends it with the
     * chosen index in its data.
     */
    private static final int MSG_SELECTED_DIRECTION = 0x01;

    private LinearLayout llTime;
    private TextView tvTime;
    private LinearLayout llDirection;
    private TextView tvDirection;
    private OptionsPickerView pvDirection;
    /**
     * Localized labels at the same positions as DIRECTIONS, so a single index gives both the text
     * shown and the literal returned.
     */
    private ArrayList<String> directionList;

    /**
     * Working copies of the offset; the launch intent keeps the original values, which saveAndExit
     * compares against.
     */
    private String offsetTime, offsetDirection;

    /**
     * Either value may be null or empty, and initData then shows the not set label for it.
     */
    public static Intent createIntent(Context context, String offsetTime, String offsetDirection) {
        return new Intent(context, MedicationOffsetActivity.class).putExtra(INTENT_VALUE_TIME, offsetTime)
                .putExtra(INTENT_VALUE_DIRECTION, offsetDirection);
    }

    /**
     * The careeId key comes from getPageCareeId(), and onCreate reads it back with the same call.
     */
    public static Intent createIntent(Context context, String offsetTime, String offsetDirection, String careeId) {
        return createIntent(context, offsetTime, offsetDirection)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_offset);

        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        // A zero offset arrives as two empty strings.
        offsetTime = getIntent().getStringExtra(INTENT_VALUE_TIME);
        offsetDirection = getIntent().getStringExtra(INTENT_VALUE_DIRECTION);

        // initView must run first, since initData writes into the views it finds and initEvent
        // attaches listeners to them.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        llTime = findView(R.id.ll_offset_time);
        tvTime = findView(R.id.tv_offset_time);
        llDirection = findView(R.id.ll_offset_direction);
        tvDirection = findView(R.id.tv_offset_direction);
    }

    @Override
    public void initData() {
        directionList = new ArrayList<>(Arrays.asList(getString(R.string.before), getString(R.string.after)));

        tvTime.setText(TextUtils.isEmpty(offsetTime) ? getString(R.string.not_set)
                : offsetTime + " " + getString(R.string.unit_mins));

        // A direction that is missing, empty or not one of the literals gives -1; for example
        // "After" gives 1 and shows R.string.after, while "" gives -1 and shows not set.
        int index = DIRECTIONS.indexOf(offsetDirection);
        tvDirection.setText(index < 0 ? getString(R.string.not_set) : directionList.get(index));

        // The picker cannot start at -1, so an unset direction preselects index 0, Before.
        initDirectionPicker(directionList, Math.max(0, index));
    }

    @Override
    public void initEvent() {
        llTime.setOnClickListener(this);
        llDirection.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ll_offset_time) {
            View timeView = getLayoutInflater().inflate(R.layout.dialog_content_view, null);
            final EditText etInput = timeView.findViewById(R.id.ed_input);
            TextView tvTitle = timeView.findViewById(R.id.tv_title);
            // Digits only, so the caller's parseInt gets an unsigned number of minutes.
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The dialog opens with the current minutes, so editing starts from them rather than
            // from a blank field.
            etInput.setText(offsetTime == null ? "" : offsetTime);
            tvTitle.setText(getString(R.string.medication_offset_minutes));

            new AlertDialog.Builder(this)
                    .setView(timeView)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = etInput.getText().toString().trim();
                            // An empty entry keeps the previous minutes.
                            if (TextUtils.isEmpty(value)) {
                                return;
                            }
                            // "007" is kept as "7", so the label and the result show the plain number.
                            offsetTime = String.valueOf(Integer.parseInt(value));
                            tvTime.setText(offsetTime + " " + getString(R.string.unit_mins));
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } else if (id == R.id.ll_offset_direction) {
            pvDirection.show(v);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SELECTED_DIRECTION) {
                // The picker sends options1 under this key, and with two entries it is 0 or 1; a
                // missing value reads as 0.
                int index = msg.getData().getInt("VALUE_DIRECTION", 0);
                // The index becomes the English literal for the result, while the next line shows
                // the localized label at the same index.
                offsetDirection = DIRECTIONS.get(index);
                tvDirection.setText(directionList.get(index));
            }
            super.handleMessage(msg);
        }
    };

    private void initDirectionPicker(ArrayList<String> directions, int position) {
        pvDirection = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int option3, View view) {
                Bundle bundle = new Bundle();
                // options1 is the row picked in the single column, which matches a DIRECTIONS
                // index.
                bundle.putInt("VALUE_DIRECTION", options1);
                Message msg = new Message();
                msg.what = MSG_SELECTED_DIRECTION;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {

            }
        }).setLabels(null, null, null).build();

        // Opens on the incoming direction, or on Before when none was set.
        pvDirection.setSelectOptions(position);
        pvDirection.setNPicker(directions, null, null);
    }

    @Override
    public void onReturnClick(View v) {
        // Both the return button and the back key leave through saveAndExit, so the caller gets a
        // result either way.
        saveAndExit();
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * Returns RESULT_OK with both values only when minutes and a direction are set and one of them
     * differs from what was passed in; otherwise returns RESULT_CANCELED.
     */
    private void saveAndExit() {
        // For example, coming in with "30" and "Before" and leaving with "45" and "Before" gives
        // RESULT_OK with both values. Leaving unchanged gives RESULT_CANCELED, and so does leaving
        // with minutes set but no direction chosen.
        intent = new Intent();
        if (!TextUtils.isEmpty(offsetTime) && DIRECTIONS.contains(offsetDirection)
                && (!offsetTime.equals(getIntent().getStringExtra(INTENT_VALUE_TIME))
                || !offsetDirection.equals(getIntent().getStringExtra(INTENT_VALUE_DIRECTION)))) {
            intent.putExtra(INTENT_VALUE_TIME, offsetTime);
            intent.putExtra(INTENT_VALUE_DIRECTION, offsetDirection);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
}
