// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

/**
 * Draws each candle as its shadow from low to high and, when the set shows bodies, a body from
 * open to close: filled or outlined and coloured as it falls, rises or stays.
 */
public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CandleData getCandleData() {
        return mData;
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (ICandleDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                CandleEntry e = set.getEntryForIndex(i);
                float px = getPixelX(e.getX());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(set.getShadowWidth()));
                paint.setColor(set.getShadowColor());
                canvas.drawLine(px, getPixelY(e.getHigh(), set.getAxisDependency()),
                        px, getPixelY(e.getLow(), set.getAxisDependency()), paint);
                // With bodies turned off, this stub draws only the low-to-high shadow, whereas
                // MPAndroidChart draws OHLC bars instead, with a tick to the left at the open and
                // one to the right at the close.
                if (set.getShowCandleBar()) {
                    float half = 0.5f - set.getBarSpace();
                    float left = getPixelX(e.getX() - half);
                    float right = getPixelX(e.getX() + half);
                    float open = getPixelY(e.getOpen(), set.getAxisDependency());
                    float close = getPixelY(e.getClose(), set.getAxisDependency());
                    CandleDataSet candles = set instanceof CandleDataSet ? (CandleDataSet) set : null;
                    if (e.getOpen() > e.getClose()) {
                        paint.setColor(candles != null ? candles.getDecreasingColor() : set.getColor(i));
                        paint.setStyle(candles != null ? candles.getDecreasingPaintStyle() : Paint.Style.FILL);
                    } else if (e.getOpen() < e.getClose()) {
                        paint.setColor(candles != null ? candles.getIncreasingColor() : set.getColor(i));
                        paint.setStyle(candles != null ? candles.getIncreasingPaintStyle() : Paint.Style.STROKE);
                    } else {
                        paint.setColor(candles != null ? candles.getNeutralColor() : set.getColor(i));
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    canvas.drawRect(left, Math.min(open, close), right, Math.max(open, close), paint);
                }
                drawValue(canvas, set, e, px, getPixelY(e.getHigh(), set.getAxisDependency()));
            }
        }
    }
}
