/*
 * Edits how often a medication is taken and at which daily moments it should be reminded, working
 * on a Medication passed in as a serializable extra. initView copies the model's frequency unit,
 * value and reminder times into fields, shows them and checks the matching boxes. initData fills
 * the fixed value choices, and initEvent wires the rows and the save button. Both pickers post
 * their choice to mHandler, which updates the fields and labels, while taps on the four moment
 * rows keep the check boxes and remindList in step under a cap of frequencyValue checked boxes.
 * saveAndExit writes the fields back into the model and returns them as a RESULT_OK result.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class MedicationFrequencyActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener {

    private static final String TAG = "EmailActivity";

    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String INTENT_FROM_MEDICATION_DETAILS = "INTENT_FROM_MEDICATION_DETAILS";

    public static final String RESULT_KEY = "RESULT_KEY";
    /**
     * saveAndExit fills these three result extras with the unit code, the numeric value and the
     * reminder-time strings.
     */
    public static final String RESULT_FREQUENCY_UNIT = "RESULT_FREQUENCY_UNIT";
    public static final String RESULT_FREQUENCY_VALUE = "RESULT_FREQUENCY_VALUE";
    public static final String RESULT_REMINDER = "RESULT_REMINDER";

    private CheckBox cbBreakFast, cbLunch, cbDinner, cbBedtime;
    private LinearLayout llFrequencyUnit;
    private LinearLayout llFrequencyValue;
    private TextView tvFrequencyUnit;
    private TextView tvFrequencyValue;

    /**
     * What-codes for mHandler: a unit pick carries a position, while a value pick carries the
     * picked number itself, both under the "VALUE_UNIT" bundle key.
     */
    private static final int MSG_SELECTED_FREQUENCY_UNIT = 0x01;
    private static final int MSG_SELECTED_FREQUENCY_VALUE = 0x02;
    private OptionsPickerView pvUnit, pvValue;

    private ArrayList<String> unitList;
    /**
     * Holds the names of the checked moments (BREAKFAST, LUNCH, DINNER, BEDTIME); onClick and
     * checkAll keep it in step with the boxes, and it is copied into the result on save.
     */
    private ArrayList<String> remindList;
    /**
     * The value choices are "4" and "8" for an hour interval and "1" to "4" for times per day;
     * initData fills both lists.
     */
    private ArrayList<String> valueListHours = new ArrayList<>(2);
    private ArrayList<String> valueListTimes = new ArrayList<>(4);

    private String frequencyUnit;
    /**
     * Position of frequencyUnit in Medication.FrequencyUnitArr; the same position indexes the
     * label list.
     */
    private int frequencyUnitIndex;
    /**
     * Holds either hours between doses or doses per day, depending on frequencyUnit, and also sets
     * the cap on checked boxes in onClick.
     */
    private int frequencyValue;
    private LinearLayout llBreakFast;
    private LinearLayout llLunch;
    private LinearLayout llDinner;
    private LinearLayout llBedtime;

    private Button btSave;
    private String[] reminderTimes;
    private Medication mModel;

    public static Intent createIntent(Context context) {
        return new Intent(context, MedicationFrequencyActivity.class);
    }

    public static Intent createIntent(Context context, Medication model) {
        return new Intent(context, MedicationFrequencyActivity.class).putExtra(INTENT_VALUE, model);
    }

    /**
     * Uses the same runtime-derived careeId key as the dose screen, read back in onCreate through
     * the same call.
     */
    public static Intent createIntent(Context context, Medication model, String careeId) {
        return new Intent(context, MedicationFrequencyActivity.class).putExtra(INTENT_VALUE, model)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_frequency);

        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        // initView uses mModel straight away, so the launch must carry a Medication under
        // INTENT_VALUE, as the model-taking createIntent variants do.
        mModel = (Medication) getIntent().getSerializableExtra(INTENT_VALUE);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {

        btnTopbarGo = findView(R.id.btnTopbarGo);
        ibTopbarReturn = findView(R.id.ibTopbarReturn);

        llFrequencyUnit = findView(R.id.ll_frequency_unit);
        llFrequencyValue = findView(R.id.ll_frequency_value);
        tvFrequencyUnit = findView(R.id.tv_frequency_unit);
        tvFrequencyValue = findView(R.id.tv_frequency_value);

        cbBreakFast = findView(R.id.cb_medication_breakfast);
        cbLunch = findView(R.id.cb_medication_lunch);
        cbDinner = findView(R.id.cb_medication_dinner);
        cbBedtime = findView(R.id.cb_medication_bedtime);

        llBreakFast = findView(R.id.ll_item_breakfast);
        llLunch = findView(R.id.ll_item_lunch);
        llDinner = findView(R.id.ll_item_dinner);
        llBedtime = findView(R.id.ll_item_bedtime);

        // This is the same view as btnTopbarGo; the save handler is attached through this field.
        btSave = findView(R.id.btnTopbarGo);

        frequencyUnit = mModel.getFrequencyUnit();
        frequencyValue = mModel.getFrequencyValue();
        reminderTimes = mModel.getReminderTimes();
        tvFrequencyValue.setText(String.valueOf(frequencyValue));
        // The list is a mutable copy, because Arrays.asList alone is fixed-size and onClick and
        // checkAll add and remove entries.
        remindList = new ArrayList<>(Arrays.asList(reminderTimes));

        String[] units = getResources().getStringArray(R.array.medication_frequency);
        unitList = new ArrayList<>(Arrays.asList(units));
        ArrayList<String> typeNowArr = new ArrayList<>(Arrays.asList(Medication.FrequencyUnitArr));
        // A unit absent from FrequencyUnitArr gives -1 here, and unitList.get below then throws,
        // so the model's unit must be one of those codes and the label array must follow their
        // order.
        frequencyUnitIndex = typeNowArr.indexOf(frequencyUnit);


        // The unit picker is built once and opens at the current unit.
        initTimePickerUnit(unitList, frequencyUnitIndex);
        tvFrequencyUnit.setText(unitList.get(frequencyUnitIndex));

        // Checks the box for each known name; any other string stays in remindList without
        // checking a box.
        for (String val : remindList) {
            if (val.equals("BREAKFAST")) {
                cbBreakFast.setChecked(true);
            }
            if (val.equals("DINNER")) {
                cbDinner.setChecked(true);
            }

            if (val.equals("LUNCH")) {
                cbLunch.setChecked(true);
            }

            if (val.equals("BEDTIME")) {
                cbBedtime.setChecked(true);
            }
        }
    }

    @Override
    public void initData() {

        valueListHours.add("4");
        valueListHours.add("8");

        valueListTimes.add("1");
        valueListTimes.add("2");
        valueListTimes.add("3");
        valueListTimes.add("4");

    }

    @Override
    public void initEvent() {

        ibTopbarReturn.setOnClickListener(this);
        llFrequencyUnit.setOnClickListener(this);
        llFrequencyValue.setOnClickListener(this);

        llBreakFast.setOnClickListener(this);
        llLunch.setOnClickListener(this);
        llDinner.setOnClickListener(this);
        llBedtime.setOnClickListener(this);

        btSave.setOnClickListener(this);

    }

    /**
     * Counts the checked boxes, from 0 to 4; onClick compares the count with frequencyValue before
     * it lets a box turn on.
     */
    private int getCurrentChecked() {

        int count = 0;

        if (cbBreakFast.isChecked()) {
            count += 1;
        }

        if (cbLunch.isChecked()) {
            count += 1;
        }

        if (cbDinner.isChecked()) {
            count += 1;
        }

        if (cbBedtime.isChecked()) {
            count += 1;
        }

        return count;
    }

    /**
     * Sets every box and rebuilds remindList in a fixed order; clearing it first means no name
     * appears twice.
     */
    private void checkAll() {
        cbBreakFast.setChecked(true);
        cbLunch.setChecked(true);
        cbDinner.setChecked(true);
        cbBedtime.setChecked(true);
        remindList.clear();

        remindList.add("BREAKFAST");
        remindList.add("LUNCH");
        remindList.add("DINNER");
        remindList.add("BEDTIME");
    }

    @Override
    public void onClick(View v) {

        // Logs on every tap, before the repeat-click filter runs.
        LogUtil.getInstance().d("getCurrentChecked() = " + getCurrentChecked() + "\r\n" +
                "frequencyValue = " + frequencyValue);

        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ibTopbarReturn) {
            finish();

        } else if (id == R.id.btnTopbarGo) {

            saveAndExit();

        } else if (id == R.id.ll_item_breakfast) {
            // A box toggles only while fewer than frequencyValue boxes are checked; at the cap,
            // every tap clears the tapped box. For example, with a value of 2 and breakfast and
            // lunch on, tapping dinner leaves it off and tapping breakfast turns it off, which
            // drops BREAKFAST from remindList.
            if (getCurrentChecked() < frequencyValue) {
                cbBreakFast.setChecked(!cbBreakFast.isChecked());

            } else {
                cbBreakFast.setChecked(false);
            }

            // remindList follows the box's final state: add runs only after the box turned on from
            // off, and remove drops one matching entry.
            if (cbBreakFast.isChecked()) {
                remindList.add("BREAKFAST");
            } else {
                remindList.remove("BREAKFAST");
            }

        } else if (id == R.id.ll_item_lunch) {
            if (getCurrentChecked() < frequencyValue) {
                cbLunch.setChecked(!cbLunch.isChecked());
            } else {
                cbLunch.setChecked(false);
            }
            if (cbLunch.isChecked()) {
                remindList.add("LUNCH");
            } else {
                remindList.remove("LUNCH");
            }

        } else if (id == R.id.ll_item_dinner) {
            if (getCurrentChecked() < frequencyValue) {
                cbDinner.setChecked(!cbDinner.isChecked());
            } else {
                cbDinner.setChecked(false);
            }

            if (cbDinner.isChecked()) {
                remindList.add("DINNER");
            } else {
                remindList.remove("DINNER");
            }

        } else if (id == R.id.ll_item_bedtime) {
            if (getCurrentChecked() < frequencyValue) {
                cbBedtime.setChecked(!cbBedtime.isChecked());
            } else {
                cbBedtime.setChecked(false);
            }
            if (cbBedtime.isChecked()) {
                remindList.add("BEDTIME");
            } else {
                remindList.remove("BEDTIME");
            }

        } else if (id == R.id.ll_frequency_unit) {
            pvUnit.show(v);

        } else if (id == R.id.ll_frequency_value) {

            // The value list depends on the unit chosen now, so this picker is rebuilt on every
            // tap and always opens at the first entry; changing the unit does not reset
            // frequencyValue or the boxes.
            if ("EVERY_X_HOURS".equals(frequencyUnit)) {
                initTimePickerValue(valueListHours, 0);
            } else {
                initTimePickerValue(valueListTimes, 0);
            }

            pvValue.show(v);
        }

    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SELECTED_FREQUENCY_UNIT:
                    Bundle bundle = msg.getData();
                    int received_unit = bundle.getInt("VALUE_UNIT", 0);
                    // One position indexes FrequencyUnitArr and the label list, so the two must be
                    // in the same order.
                    frequencyUnit = Medication.FrequencyUnitArr[received_unit];
                    tvFrequencyUnit.setText(unitList.get(received_unit));
                    frequencyUnitIndex = received_unit;
                    break;

                case MSG_SELECTED_FREQUENCY_VALUE:
                    Bundle bundle2 = msg.getData();
                    // Here the bundle holds the picked number, not a position: choosing "8" from
                    // the hours list stores 8.
                    int received_value = bundle2.getInt("VALUE_UNIT", 0);
                    frequencyValue = received_value;
                    tvFrequencyValue.setText(String.valueOf(frequencyValue));

                    // Four matches the number of reminder moments, so this checks them all; it
                    // fires for 4 from either list, including a 4-hour interval.
                    if (frequencyValue == 4) {
                        checkAll();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void initTimePickerUnit(ArrayList<String> units, int unit) {

        pvUnit = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int option3, View view) {
                //返回的分别是三个级别的选中位置
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("VALUE_UNIT", options1);
                msg.what = MSG_SELECTED_FREQUENCY_UNIT;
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

    private void initTimePickerValue(ArrayList<String> optionsValue, int value) {

        pvValue = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int option3, View view) {
                //返回的分别是三个级别的选中位置
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The selected string is converted here; both lists hold only digit strings from
                // initData.
                bundle.putInt("VALUE_UNIT", Integer.valueOf(optionsValue.get(options1)));
                msg.what = MSG_SELECTED_FREQUENCY_VALUE;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {

            }
        }).setLabels(null, null, null).build();

        pvValue.setSelectOptions(value);
        pvValue.setNPicker(optionsValue, null, null);

    }

    @Override
    public void onReturnClick(View v) {
        // Leaves without saveAndExit, so the caller gets no OK result.
        finish();
    }

    @Override
    public void onForwardClick(View v) {

    }

    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onBackPressed() {

        // The back key leaves without saving, so no OK result is set.
        super.onBackPressed();
    }

    @Override
    public void finish() {

        super.finish();
    }

    /**
     * Saves times per day only when the number of checked boxes equals the frequency shown;
     * otherwise a hint for that count is shown and the screen stays open.
     */
    private void saveAndExit() {

        // The same four boxes are counted again here, giving 0 to 4.
        int totalCheck = 0;

        if (cbBreakFast.isChecked()) {
            totalCheck += 1;
        }

        if (cbLunch.isChecked()) {
            totalCheck += 1;
        }

        if (cbDinner.isChecked()) {
            totalCheck += 1;
        }

        if (cbBedtime.isChecked()) {
            totalCheck += 1;
        }

        // Reads the shown value, which initView and mHandler keep equal to frequencyValue.
        int value = Integer.parseInt(StringUtil.getTrimedString(tvFrequencyValue.getText()));

        // An interval in hours (4 or 8) counts no reminder times; only times per day must match.
        if (!Medication.EVERY_X_HOURS.equals(frequencyUnit) && value != totalCheck) {
            // For example, 3 times per day with two boxes checked shows the three-times hint and
            // keeps the screen open; a mismatched value outside 1 to 4 shows no hint at all.
            switch (value) {
                case 1:
                    showToast(getString(R.string.tips_select_one));
                    break;
                case 2:
                    showToast(getString(R.string.tips_select_two));
                    break;
                case 3:
                    showToast(getString(R.string.tips_select_three));
                    break;
                case 4:
                    showToast(getString(R.string.tips_select_four));
                    break;
            }
        } else {

            intent = new Intent();

            // The model is updated in place, and the same values also go out as separate result
            // extras; the model itself is not put in the result intent.
            mModel.setFrequencyUnit(frequencyUnit);
            mModel.setFrequencyValue(frequencyValue);

            // toArray is given a new empty array, so the result holds exactly the list's elements.
            reminderTimes = remindList.toArray(new String[0]);
            mModel.setReminderTimes(reminderTimes);

            intent.putExtra(RESULT_REMINDER, reminderTimes);

            intent.putExtra(RESULT_FREQUENCY_UNIT, frequencyUnit);
            intent.putExtra(RESULT_FREQUENCY_VALUE, frequencyValue);

            setResult(RESULT_OK, intent);
            exitAnim = R.anim.left_push_out;
            finish();
        }

    }

    @Override
    public void onDragBottom(boolean isSurpportScroll) {

    }
}
