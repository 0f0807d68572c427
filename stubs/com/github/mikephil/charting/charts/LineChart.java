// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws each line set as a polyline (or steps) in the set's colour, filled below if asked. */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            Path path = new Path();
            float firstX = 0f;
            float lastX = 0f;
            float lastY = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = getPixelX(e.getX());
                float py = getPixelY(e.getY(), set.getAxisDependency());
                if (i == 0) {
                    path.moveTo(px, py);
                    firstX = px;
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(px, lastY);
                    path.lineTo(px, py);
                } else {
                    // This stub draws every mode except STEPPED as straight segments, cubic ones
                    // included, unlike MPAndroidChart, which draws the cubic and horizontal Bezier
                    // modes as curves.
                    path.lineTo(px, py);
                }
                lastX = px;
                lastY = py;
            }
            if (set.isDrawFilledEnabled()) {
                float fillValue = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, this)
                        : getAxis(set.getAxisDependency()).getAxisMinimum();
                float fillY = getPixelY(fillValue, set.getAxisDependency());
                Path fill = new Path(path);
                fill.lineTo(lastX, fillY);
                fill.lineTo(firstX, fillY);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                // The fill colour is drawn as given, whereas MPAndroidChart applies the set's fill
                // alpha to it.
                Drawable drawable = set.getFillDrawable() != null ? set.getFillDrawable() : new ColorDrawable(set.getFillColor());
                drawable.setBounds((int) firstX, 0, (int) Math.ceil(lastX), (int) Math.ceil(fillY));
                drawable.draw(canvas);
                canvas.restore();
            }
            line.setStrokeWidth(dp(set.getLineWidth()));
            line.setColor(set.getColor());
            canvas.drawPath(path, line);
            Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
            circle.setColor(set.getCircleColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = getPixelX(e.getX());
                float py = getPixelY(e.getY(), set.getAxisDependency());
                if (set.isDrawCirclesEnabled()) {
                    // Halving draws the circle at half the set's circle radius, whereas
                    // MPAndroidChart draws it at the full radius.
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()) / 2f, circle);
                }
                drawValue(canvas, set, e, px, py);
            }
        }
    }
}
