// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** A labelled list of entries with the colours and switches it is drawn with. */
public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The entry's position in this set, or -1 if it is not here. */
    int getEntryIndex(Entry e);

    List<T> getValues();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    /** Recomputes the min and max after the entries changed. */
    void calcMinMax();

    int getColor();

    int getColor(int index);

    List<Integer> getColors();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    boolean isHighlightEnabled();

    YAxis.AxisDependency getAxisDependency();
}
