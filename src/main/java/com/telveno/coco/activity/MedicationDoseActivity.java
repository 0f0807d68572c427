/*
 * Lets the user edit a medication dose, a count and a unit, that arrive as string extras, and
 * returns them to the caller as an activity result. onCreate reads the extras into doseValue and
 * doseUnit. initEvent then fills the two rows and builds the unit picker. A tap on the count row
 * opens a numeric input dialog, and a tap on the unit row shows the picker, whose choice reaches
 * mHandler as a message. saveAndExit runs from the top-bar return button, the forward click and
 * the back key, and finishes with RESULT_OK and both values when something changed, otherwise with
 * RESULT_CANCELED.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.Medication;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;

import java.util.ArrayList;
import java.util.Arrays;

public class MedicationDoseActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener {

    private static final String TAG = "MedicationDoseActivity";

    public static final String INTENT_KEY = "INTENT_KEY";
    /**
     * These two keys work in both directions: callers put the starting count and unit under them,
     * and saveAndExit puts the edited values back under the same keys in the result intent.
     */
    public static final String INTENT_VALUE_COUNT = "INTENT_VALUE_DOSE_COUNT";
    public static final String INTENT_VALUE_UNIT = "INTENT_VALUE_DOSE_UNIT";
    /**
     * The current edits start as the incoming extras and are what saveAndExit compares and
     * returns; either is null when the caller used the one-argument createIntent.
     */
    private String doseValue, doseUnit;

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";

    private LinearLayout llCount;
    private TextView tvCount;
    private LinearLayout llUnit;
    private TextView tvUnit;
    private OptionsPickerView pvUnit;
    private ArrayList<String> unitList;

    /**
     * What-code for the unit picker's message to mHandler; the bundle carries the picked position
     * under "VALUE_UNIT".
     */
    private static final int MSG_SELECTED_UNIT = 0x01;


    public static Intent createIntent(Context context) {
        return new Intent(context, MedicationDoseActivity.class);
    }

    public static Intent createIntent(Context context, String count, String doseUnit) {
        return new Intent(context, MedicationDoseActivity.class).putExtra(INTENT_VALUE_COUNT, count).putExtra(INTENT_VALUE_UNIT, doseUnit);
    }

    /**
     * The careeId extra's key is not a constant but whatever ApplicationController returns at call
     * time; onCreate reads it back through the same call, so both sides must see the same key.
     */
    public static Intent createIntent(Context context, String count, String doseUnit, String careeId) {
        return new Intent(context, MedicationDoseActivity.class).putExtra(INTENT_VALUE_COUNT, count).putExtra(INTENT_VALUE_UNIT, doseUnit)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_dose);

        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        doseValue = getIntent().getStringExtra(INTENT_VALUE_COUNT);
        doseUnit = getIntent().getStringExtra(INTENT_VALUE_UNIT);

        // The extras must already be in the fields here, because initEvent shows doseValue and
        // looks up doseUnit.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {

        ibTopbarReturn = findView(R.id.ibTopbarReturn);

        llCount = findView(R.id.ll_dose_count);
        tvCount = findView(R.id.tv_dose_count);

        llUnit = findView(R.id.ll_dose_unit);
        tvUnit = findView(R.id.tv_dose_unit);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

        ibTopbarReturn.setOnClickListener(this);

        llCount.setOnClickListener(this);
        llUnit.setOnClickListener(this);


        String[] units;
        units = getResources().getStringArray(R.array.medication_unit);

        unitList = new ArrayList<>(Arrays.asList(units));

        tvCount.setText(String.valueOf(doseValue));

        // The position of the incoming unit among the model's unit codes also serves as the label
        // index and the picker's starting selection, so the label array must follow the same
        // order.
        int unitIndex = Medication.DoseUnitList.indexOf(doseUnit);
        if (!(units == null || units.length <= 0)) {

            // The clamp keeps the index inside the label array: a unit that is not found (negative
            // index) shows the first label, and an index of 7 with five labels shows the fifth.
            String unit = units[Math.max(0, Math.min(unitIndex, units.length - 1))];

            if (unit != null) {
                tvUnit.setText(unit);
            }
        }

        // The picker is built once here; later taps on the unit row only show it again.
        initTimePicker(unitList, unitIndex);
    }

    @Override
    public void onClick(View v) {

        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ibTopbarReturn) {

            saveAndExit();

        } else if (id == R.id.ll_dose_count) {


            View doseView = getLayoutInflater().inflate(R.layout.dialog_content_view, null);
            EditText etInput = doseView.findViewById(R.id.ed_input);
            TextView tvTitle = doseView.findViewById(R.id.tv_title);
            // Numeric input allows digits only, so the count stays a digit string, but the user
            // can clear it; an empty string is still non-null and counts as a change in
            // saveAndExit.
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            etInput.setText(String.valueOf(doseValue));
            etInput.setBackground(getResources().getDrawable(R.drawable.input_bg));
            tvTitle.setText(getString(R.string.medication_dose_value));

            new AlertDialog.Builder(this)
                    .setView(doseView)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The count changes only on OK; Cancel has a null listener and leaves
                            // doseValue as it was.
                            doseValue = etInput.getText().toString();
                            tvCount.setText(String.valueOf(doseValue));
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();

        } else if (id == R.id.ll_dose_unit) {
            pvUnit.show(v);
        }

    }

    /**
     * Receives the picker's choice as a message and applies it to doseUnit and the unit label.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SELECTED_UNIT:

                    Bundle bundle = msg.getData();
                    int received_unit = bundle.getInt("VALUE_UNIT", 0);
                    // One position indexes both Medication.DoseUnitArr and the label list, so the
                    // two must line up; for example, picking the third label stores
                    // DoseUnitArr[2].
                    doseUnit = Medication.DoseUnitArr[received_unit];
                    tvUnit.setText(unitList.get(received_unit));
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void initTimePicker(ArrayList<String> units, int unit) {

        pvUnit = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int option3, View view) {
                //返回的分别是三个级别的选中位置
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Only the first column's position is sent, because the picker has a single
                // column.
                bundle.putInt("VALUE_UNIT", options1);
                msg.what = MSG_SELECTED_UNIT;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {

            }
        }).setLabels(null, null, null).build();

        pvUnit.setSelectOptions(unit);
        pvUnit.setNPicker(units, null, null);

    }

    @Override
    public void onReturnClick(View v) {
        // Finishes without calling saveAndExit, so this path sets no result.
        finish();
    }

    @Override
    public void onForwardClick(View v) {

        saveAndExit();

    }

    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onBackPressed() {

        saveAndExit();
        super.onBackPressed();
    }

    @Override
    public void finish() {

        super.finish();
    }

    /**
     * Returns RESULT_OK with both values only when both are non-null and either the count differs
     * from the one passed in or the unit check reports a change; every other path sets
     * RESULT_CANCELED. For example, if the screen is launched with count "2" and the user enters
     * "3", the caller gets "3" and the current unit.
     */
    private void saveAndExit() {

        if (doseValue != null && doseUnit != null) {
            if ((!doseValue.equals(getIntent().getStringExtra(INTENT_VALUE_COUNT))) || (doseUnit != getIntent().getStringExtra(INTENT_VALUE_UNIT))) {
                intent = new Intent();

                intent.putExtra(INTENT_VALUE_COUNT, doseValue);
                intent.putExtra(INTENT_VALUE_UNIT, doseUnit);

                setResult(RESULT_OK, intent);
                exitAnim = R.anim.right_push_out;
                finish();
            } else {
                intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        } else {
            intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }

    }

    @Override
    public void onDragBottom(boolean isSurpportScroll) {

    }
}
