// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Entries drawn as a line, straight or in steps, optionally filled and with circles. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /** How consecutive entries are joined. */
    public enum Mode {
        LINEAR, STEPPED
    }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 2.5f;
    private boolean drawFilled;
    private int fillColor = Color.rgb(140, 234, 255);
    private Drawable fillDrawable;
    private IFillFormatter fillFormatter;
    private boolean drawCircles = true;
    private float circleRadius = 8f;
    private int circleColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    /**
     * Stores the width as given, unlike MPAndroidChart, which clamps it to 0 to 10 and converts it
     * from dp to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillColor(int color) {
        fillColor = color;
        fillDrawable = null;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    /**
     * Stores null as is, so getFillFormatter can return null, unlike MPAndroidChart, which uses
     * its default fill formatter in place of null.
     */
    public void setFillFormatter(IFillFormatter formatter) {
        fillFormatter = formatter;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return fillFormatter;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }
}
