// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The line sets of a LineChart. */
public class LineData extends ChartData<ILineDataSet> {

    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }
}
