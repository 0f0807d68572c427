// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Says down to which y value a filled line is filled. */
public interface IFillFormatter {

    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
