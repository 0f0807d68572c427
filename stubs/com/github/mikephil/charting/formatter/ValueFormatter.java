// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Base of the app's label formatters: subclasses override getFormattedValue(float), which the axis
 * labels go through.
 */
public abstract class ValueFormatter implements IAxisValueFormatter {

    /** The axis asks here, and is answered by getFormattedValue(float). */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getAxisLabel(value, axis);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** The plain number unless a subclass says otherwise. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
