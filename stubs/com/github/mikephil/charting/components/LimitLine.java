// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A line across the chart at a fixed value of its axis. */
public class LimitLine extends ComponentBase {

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private float[] dash;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineWidth(float width) {
        // Stored as given in this stub; MPAndroidChart clamps it to 0.2–12 and converts dp to
        // pixels.
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    /** Dashes of lineLength drawn, spaceLength left out, starting phase pixels in. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    public boolean isDashedLineEnabled() {
        return dash != null;
    }

    /** {lineLength, spaceLength, phase}, or null for a solid line. */
    public float[] getDash() {
        return dash;
    }
}
