// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: written from the app's callers.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Year, month and day wheels kept inside a date range. Confirm tells the listener the chosen day
 * (at 00:00:00).
 */
public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    /** A null start or end leaves that side open, to 1900-01-01 or 2100-12-31. */
    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar startDate, Calendar endDate, Calendar date) {
        super(context);
        this.listener = listener;
        start = Calendar.getInstance();
        start.clear();
        if (startDate != null) {
            start.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
        } else {
            start.set(1900, Calendar.JANUARY, 1);
        }
        end = Calendar.getInstance();
        end.clear();
        if (endDate != null) {
            end.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        } else {
            end.set(2100, Calendar.DECEMBER, 31);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        // The wheels are the platform's NumberPicker with no unit text after them, unlike the
        // library, which draws its own wheel views and by default labels the year, month and day
        // wheels.
        yearPicker = addWheel(params, null);
        monthPicker = addWheel(new LinearLayout.LayoutParams(params), null);
        dayPicker = addWheel(new LinearLayout.LayoutParams(params), null);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int day = Math.min(dayPicker.getValue(), daysIn(yearPicker.getValue(), monthPicker.getValue() - 1));
                select(yearPicker.getValue(), monthPicker.getValue() - 1, day);
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
        setDate(date);
    }

    /** Selects the day of the given date, moved into the range; null selects today. */
    public void setDate(Calendar date) {
        Calendar c = date == null ? Calendar.getInstance() : date;
        select(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void select(int year, int month, int day) {
        selected.clear();
        selected.set(year, month, Math.min(day, daysIn(year, month)));
        if (selected.before(start)) selected.setTimeInMillis(start.getTimeInMillis());
        if (selected.after(end)) selected.setTimeInMillis(end.getTimeInMillis());
        int y = selected.get(Calendar.YEAR);
        int m = selected.get(Calendar.MONTH);
        setRange(yearPicker, start.get(Calendar.YEAR), end.get(Calendar.YEAR), y);
        int firstMonth = y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) : 0;
        int lastMonth = y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) : 11;
        setRange(monthPicker, firstMonth + 1, lastMonth + 1, m + 1);
        boolean startMonth = y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH);
        boolean endMonth = y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH);
        setRange(dayPicker, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : daysIn(y, m), selected.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    /** The day now chosen, at 00:00:00. */
    public Calendar getSelected() {
        return (Calendar) selected.clone();
    }

    @Override
    protected void returnData(View clickView) {
        if (listener != null) {
            // Only the day is handed over, at 00:00:00, and the day wheel never lets the picked
            // day run past the month's end, so picking 2024, February with the day wheel at 31
            // gives 2024-02-29.
            listener.onTimeSelect(selected.getTime(), clickView);
        }
    }
}
