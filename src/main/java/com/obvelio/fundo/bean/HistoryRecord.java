package com.obvelio.fundo.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

/**
 * One history entry: a value at a time, or a sleep record (deep and light hours, the time point
 * in hours and the state byte).
 */
public class HistoryRecord {
    @NonNull
    public final Date date;
    @Nullable
    public final Double value;
    @Nullable
    public final Double deepSleepHours;
    @Nullable
    public final Double lightSleepHours;
    @Nullable
    public final Double sleepTimePoint;
    public final int state;

    public HistoryRecord(@NonNull Date date, double value, int state) {
        this.date = date;
        this.value = value;
        this.deepSleepHours = null;
        this.lightSleepHours = null;
        this.sleepTimePoint = null;
        this.state = state;
    }

    public HistoryRecord(@NonNull Date date, @Nullable Double deepSleepHours, @Nullable Double lightSleepHours,
                         @Nullable Double sleepTimePoint, int state) {
        this.date = date;
        this.value = null;
        this.deepSleepHours = deepSleepHours;
        this.lightSleepHours = lightSleepHours;
        this.sleepTimePoint = sleepTimePoint;
        this.state = state;
    }

    @Override
    public String toString() {
        return date + " value=" + value + " deep=" + deepSleepHours + " light=" + lightSleepHours
                + " point=" + sleepTimePoint + " state=" + state;
    }
}
