// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/**
 * Entries drawn as candles: a shadow line from low to high and, when shown, a body from open to
 * close, coloured by whether the candle rises, falls or stays.
 */
public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {

    private float shadowWidth = 3f;
    /** A null colour means the set's colour. */
    private Integer shadowColor;
    private Integer increasingColor;
    private Integer decreasingColor;
    private Integer neutralColor;
    private Paint.Style increasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style decreasingPaintStyle = Paint.Style.FILL;
    private float barSpace = 0.1f;
    private boolean showCandleBar = true;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    @Override
    protected float lowOf(CandleEntry e) {
        return e.getLow();
    }

    @Override
    protected float highOf(CandleEntry e) {
        return e.getHigh();
    }

    public void setShadowWidth(float width) {
        shadowWidth = width;
    }

    @Override
    public float getShadowWidth() {
        return shadowWidth;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    /** The shadow's colour, or the set's colour when none was given. */
    @Override
    public int getShadowColor() {
        // These colour getters fall back to the set's colour here; MPAndroidChart returns
        // ColorTemplate.COLOR_SKIP when unset.
        return shadowColor == null ? getColor() : shadowColor;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public int getIncreasingColor() {
        return increasingColor == null ? getColor() : increasingColor;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public int getDecreasingColor() {
        return decreasingColor == null ? getColor() : decreasingColor;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public int getNeutralColor() {
        return neutralColor == null ? getColor() : neutralColor;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingPaintStyle = style;
    }

    public Paint.Style getIncreasingPaintStyle() {
        return increasingPaintStyle;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingPaintStyle = style;
    }

    public Paint.Style getDecreasingPaintStyle() {
        return decreasingPaintStyle;
    }

    /** The gap left on each side of a body, as a share of the space between two x values. */
    public void setBarSpace(float space) {
        // Stored as given in this stub; MPAndroidChart clamps it to 0–0.45.
        barSpace = space;
    }

    @Override
    public float getBarSpace() {
        return barSpace;
    }

    public void setShowCandleBar(boolean show) {
        showCandleBar = show;
    }

    @Override
    public boolean getShowCandleBar() {
        return showCandleBar;
    }
}
