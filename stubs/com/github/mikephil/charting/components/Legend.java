// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.components;

/** The chart's legend: one swatch and label per data set, drawn only while enabled. */
public class Legend extends ComponentBase {
}
