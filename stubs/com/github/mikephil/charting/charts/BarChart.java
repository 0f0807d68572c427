// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Draws each bar set as bars from zero to the entry's y, in the set's colour or gradient. */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean highlightFullBar;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getBarData() {
        return mData;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    /**
     * Only stored: this stub's tap selection never reads it, while MPAndroidChart then highlights
     * a whole stacked bar.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return highlightFullBar;
    }

    @Override
    protected float xPadding() {
        // This stub always widens the x axis by half a bar each side, which MPAndroidChart does
        // only after setFitBars(true).
        return mData == null ? 0.5f : mData.getBarWidth() / 2f;
    }

    /** The pixel rectangle of a bar. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = mData == null ? 0.5f : mData.getBarWidth() / 2f;
        IBarDataSet set = mData == null ? null : mData.getDataSetForEntry(e);
        com.github.mikephil.charting.components.YAxis.AxisDependency dep = set == null
                ? com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT : set.getAxisDependency();
        outputRect.set(getPixelX(e.getX() - half), getPixelY(Math.max(e.getY(), 0f), dep),
                getPixelX(e.getX() + half), getPixelY(Math.min(e.getY(), 0f), dep));
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint shadow = new Paint();
        // The shadow grey is fixed here; MPAndroidChart takes each set's bar shadow colour.
        shadow.setColor(Color.rgb(215, 215, 215));
        RectF bar = new RectF();
        RectF content = getContentRect();
        for (IBarDataSet set : mData.getDataSets()) {
            int[] gradient = set instanceof BarDataSet ? ((BarDataSet) set).getGradientColor() : null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                getBarBounds(e, bar);
                if (drawBarShadow) {
                    canvas.drawRect(bar.left, content.top, bar.right, content.bottom, shadow);
                }
                if (gradient != null) {
                    paint.setShader(new LinearGradient(bar.left, bar.top, bar.left, bar.bottom,
                            gradient[0], gradient[1], Shader.TileMode.CLAMP));
                } else {
                    paint.setShader(null);
                    paint.setColor(set.getColor(i));
                }
                canvas.drawRect(bar, paint);
                drawValue(canvas, set, e, bar.centerX(), drawValueAboveBar ? bar.top : bar.top + dp(12f));
            }
        }
    }
}
