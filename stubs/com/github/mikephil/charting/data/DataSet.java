// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The entries of one data set, with its label, colours and switches. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private final String label;
    private List<T> values;
    private final List<Integer> colors = new ArrayList<>();
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean highlightEnabled = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    @Override
    public String getLabel() {
        return label;
    }

    /** Replaces the entries and recomputes the min and max. */
    public void setValues(List<T> values) {
        this.values = values == null ? new ArrayList<T>() : values;
        notifyDataSetChanged();
    }

    @Override
    public List<T> getValues() {
        return values;
    }

    public void notifyDataSetChanged() {
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, lowOf(e));
            yMax = Math.max(yMax, highOf(e));
        }
    }

    /** The lowest y an entry reaches; a candle reaches down to its low. */
    protected float lowOf(T e) {
        return e.getY();
    }

    /** The highest y an entry reaches; a candle reaches up to its high. */
    protected float highOf(T e) {
        return e.getY();
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getEntryIndex(Entry e) {
        return values.indexOf(e);
    }

    /** Sets the colours from colour resource ids, resolved with the given context. */
    public void setColors(int[] colorResIds, Context context) {
        colors.clear();
        for (int id : colorResIds) {
            colors.add(ContextCompat.getColor(context, id));
        }
    }

    /** Sets one colour for the whole set. */
    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    @Override
    public int getColor() {
        return colors.get(0);
    }

    /** The colour of the entry at index; the colours repeat when there are fewer of them. */
    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    @Override
    public String toString() {
        return "DataSet, label: " + label + ", entries: " + values.size();
    }
}
