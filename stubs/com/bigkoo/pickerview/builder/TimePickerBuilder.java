// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: written from the app's callers.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/** Collects the listener, the date range and the first date of a date picker. */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar startDate;
    private Calendar endDate;
    private Calendar date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The first and last day that can be picked; null leaves that side open. */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /** The day the picker opens on. */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, startDate, endDate, date);
    }
}
