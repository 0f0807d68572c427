// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

/** A data set drawn as a line. */
public interface ILineDataSet extends IDataSet<Entry> {

    LineDataSet.Mode getMode();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    int getFillColor();

    Drawable getFillDrawable();

    IFillFormatter getFillFormatter();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    int getCircleColor();
}
