// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels are drawn at the top by default. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /**
         * Lacks MPAndroidChart's other three positions.
         */
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
