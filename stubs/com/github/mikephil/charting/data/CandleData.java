// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/** The candle sets of a CandleStickChart. */
public class CandleData extends ChartData<ICandleDataSet> {

    public CandleData(List<ICandleDataSet> dataSets) {
        super(dataSets);
    }
}
