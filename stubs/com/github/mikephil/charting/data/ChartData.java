// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets a chart shows, with their joint min and max. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;
    private float valueTextSize = 9f;

    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        notifyDataChanged();
    }

    /** Recomputes every set's and the joint min and max after entries changed. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T set : dataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (getEntryCount() == 0) {
            xMin = xMax = yMin = yMax = 0f;
        }
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) return null;
        return dataSets.get(index);
    }

    /** The set holding this entry, or null. */
    public T getDataSetForEntry(Entry e) {
        if (e == null) return null;
        for (T set : dataSets) {
            // Finds only this very entry object; MPAndroidChart matches an entry of equal x and y.
            if (set.getEntryIndex(e) >= 0) return set;
        }
        return null;
    }

    /** The number of entries of all sets together. */
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
