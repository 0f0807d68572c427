// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * The popup a chart draws at the selected entry: a layout filled by refreshContent, placed at the
 * entry's pixel plus getOffset, and kept inside the chart it was given.
 */
public class MarkerView extends RelativeLayout {

    private Chart<?> chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** The chart whose bounds the marker stays within. */
    public void setChartView(Chart<?> chart) {
        this.chart = chart;
    }

    public Chart<?> getChartView() {
        return chart;
    }

    /** Where the marker's top left sits, relative to the entry's pixel. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /**
     * Called with the selected entry before the marker is drawn; subclasses fill their views and
     * then call this, which sizes the marker to its content.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** The offset to use at a point, moved so the marker stays inside the chart. */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        float x = offset.x;
        float y = offset.y;
        // With no chart, this stub moves nothing; MPAndroidChart still stops the marker passing
        // the left and top edges.
        if (chart != null) {
            if (posX + x < 0) x = -posX;
            else if (posX + getWidth() + x > chart.getWidth()) x = chart.getWidth() - posX - getWidth();
            if (posY + y < 0) y = -posY;
            else if (posY + getHeight() + y > chart.getHeight()) y = chart.getHeight() - posY - getHeight();
        }
        return new MPPointF(x, y);
    }

    /** Draws the marker at the entry's pixel. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
