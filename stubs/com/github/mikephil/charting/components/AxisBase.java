// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** What the x and y axes share: range, label count and formatter, grid and limit lines. */
public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean drawGridLines = true;
    private float[] gridDash;
    private final List<LimitLine> limitLines = new ArrayList<>();

    private boolean customMinimum;
    private boolean customMaximum;
    private float axisMinimum;
    private float axisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set last, or null for plain numbers. */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** The label drawn for an axis value. */
    public String getFormattedLabel(float value) {
        if (valueFormatter == null) {
            return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
        }
        return valueFormatter.getFormattedValue(value, this);
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** {lineLength, spaceLength, phase}, or null for solid grid lines. */
    public float[] getGridDash() {
        return gridDash;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** Fixes the lower end of the axis; the data no longer decides it. */
    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    /** Fixes the upper end of the axis; the data no longer decides it. */
    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    /** Lets the data decide the lower end again. */
    public void resetAxisMinimum() {
        customMinimum = false;
    }

    /** Lets the data decide the upper end again. */
    public void resetAxisMaximum() {
        customMaximum = false;
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public boolean isAxisMaxCustom() {
        return customMaximum;
    }

    /** Starting at zero fixes the minimum at 0; not starting there hands it back to the data. */
    @Deprecated
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) {
            setAxisMinimum(0f);
        } else {
            resetAxisMinimum();
        }
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * Sets the range from the data's min and max where no end was fixed. An empty or flat range is
     * widened by one either side so it can still be drawn.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? axisMinimum : dataMin;
        float max = customMaximum ? axisMaximum : dataMax;
        if (max - min == 0f) {
            // Only ends the data decides are widened in this stub; MPAndroidChart widens a zero
            // range by one either side even when an end was fixed.
            if (!customMaximum) max = max + 1f;
            if (!customMinimum) min = min - 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /** The span between the two ends. */
    public float getAxisRange() {
        return Math.abs(axisMaximum - axisMinimum);
    }
}
