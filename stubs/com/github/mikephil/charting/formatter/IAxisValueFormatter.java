// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into its label. */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
