package com.telveno.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A date picker shown over the calling screen. Dates go in and out as {year, month, day} with a
 * zero-based month, like Calendar. The picked date comes back as RESULT_DATE_DETAIL_LIST, an
 * ArrayList of Integer; cancelling returns RESULT_CANCELED.
 */
public class DatePickerWindow extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_MIN_DATE = "INTENT_MIN_DATE";
    public static final String INTENT_MAX_DATE = "INTENT_MAX_DATE";
    public static final String INTENT_SELECTED_DATE = "INTENT_SELECTED_DATE";
    public static final String RESULT_DATE_DETAIL_LIST = "RESULT_DATE_DETAIL_LIST";

    private DatePicker dpDatePicker;

    /**
     * @param minDate      the first date that can be picked
     * @param maxDate      the last date that can be picked
     * @param selectedDate the date shown first; each of the three may be null
     */
    public static Intent createIntent(Context context, int[] minDate, int[] maxDate, int[] selectedDate) {
        return new Intent(context, DatePickerWindow.class)
                .putExtra(INTENT_MIN_DATE, minDate)
                .putExtra(INTENT_MAX_DATE, maxDate)
                .putExtra(INTENT_SELECTED_DATE, selectedDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker_window);
        exitAnim = R.anim.null_anim;
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        dpDatePicker = findView(R.id.dpDatePickerWindow);
    }

    @Override
    public void initData() {
        // A missing or short array gives null, which leaves that end of the range open.
        Long min = toMillis(getIntent().getIntArrayExtra(INTENT_MIN_DATE));
        Long max = toMillis(getIntent().getIntArrayExtra(INTENT_MAX_DATE));
        // Max is set first, and a min later than max is dropped, so a reversed range falls back to
        // the max alone.
        if (max != null) {
            dpDatePicker.setMaxDate(max);
        }
        if (min != null && (max == null || min <= max)) {
            dpDatePicker.setMinDate(min);
        }
        int[] selected = getIntent().getIntArrayExtra(INTENT_SELECTED_DATE);
        if (selected != null && selected.length >= 3) {
            // The picker itself keeps the shown date within the limits.
            dpDatePicker.updateDate(selected[0], selected[1], selected[2]);
        }
    }

    @Override
    public void initEvent() {
        findView(R.id.llDatePickerWindowBg, this);
        findView(R.id.tvDatePickerWindowCancel, this);
        findView(R.id.tvDatePickerWindowConfirm, this);
    }

    /**
     * @return midnight of the date in the default time zone, or null without a whole date
     */
    private static Long toMillis(int[] date) {
        if (date == null || date.length < 3) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time of day; without it each limit would carry the current hour and
        // minute.
        calendar.clear();
        // Calendar is lenient by default, so {y, 0, 32} rolls over to the first of the next month.
        calendar.set(date[0], date[1], date[2]);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        // Cancel and the background also land here and finish without a result, which the caller
        // sees as RESULT_CANCELED.
        if (v.getId() == R.id.tvDatePickerWindowConfirm) {
            ArrayList<Integer> detail = new ArrayList<Integer>();
            detail.add(dpDatePicker.getYear());
            // Zero-based like the input, so the result can be passed back in as the next selected
            // date.
            detail.add(dpDatePicker.getMonth());
            detail.add(dpDatePicker.getDayOfMonth());
            setResult(RESULT_OK, new Intent().putIntegerArrayListExtra(RESULT_DATE_DETAIL_LIST, detail));
        }
        finish();
    }
}
