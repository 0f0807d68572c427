// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.highlight;

/** Which entry a tap selected: its x and y, its data set and its index there. */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final int dataIndex;
    private float xPx;
    private float yPx;

    public Highlight(float x, float y, int dataSetIndex, int dataIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.dataIndex = dataIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** The entry's index within its data set. */
    public int getDataIndex() {
        return dataIndex;
    }

    public void setDraw(float xPx, float yPx) {
        this.xPx = xPx;
        this.yPx = yPx;
    }

    public float getXPx() {
        return xPx;
    }

    public float getYPx() {
        return yPx;
    }

    @Override
    public String toString() {
        return "Highlight, x: " + x + ", y: " + y + ", dataSetIndex: " + dataSetIndex + ", dataIndex: " + dataIndex;
    }
}
