// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

/**
 * One candle: the shadow runs from low to high and the body from open to close. Its y is the
 * middle of the shadow.
 */
public class CandleEntry extends Entry {

    private float high;
    private float low;
    private float open;
    private float close;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        this.high = shadowH;
        this.low = shadowL;
        this.open = open;
        this.close = close;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public float getOpen() {
        return open;
    }

    public float getClose() {
        return close;
    }

    @Override
    public String toString() {
        return "CandleEntry, x: " + getX() + " high: " + high + " low: " + low + " open: " + open + " close: " + close;
    }
}
