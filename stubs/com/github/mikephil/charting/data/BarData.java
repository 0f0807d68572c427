// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The bar sets of a BarChart, and how wide a bar is in x values. */
public class BarData extends ChartData<IBarDataSet> {

    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
