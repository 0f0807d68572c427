// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or the right of the chart. */
public class YAxis extends AxisBase {

    /** Which y axis a data set is plotted against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }
}
