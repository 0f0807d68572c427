// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.CandleEntry;

/** A data set drawn as candles. */
public interface ICandleDataSet extends IDataSet<CandleEntry> {

    float getShadowWidth();

    int getShadowColor();

    boolean getShowCandleBar();

    float getBarSpace();
}
