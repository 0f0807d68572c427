// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Entries drawn as bars, in the set's colour or in a gradient from start to end colour. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int[] gradient;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Bars run from startColor at their top to endColor at their foot. */
    public void setGradientColor(int startColor, int endColor) {
        gradient = new int[]{startColor, endColor};
    }

    /** {startColor, endColor}, or null when the bars are one colour. */
    public int[] getGradientColor() {
        return gradient;
    }
}
