// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A chart with an x axis and two y axes: it maps values to pixels over the content area, zooms
 * and scrolls along x, draws the axes, grid and limit lines, and turns a tap into the selection
 * of the entry under it.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean scaleEnabled = true;
    private boolean clipValuesToContent;

    /** How far x is zoomed in (1 = the whole axis shows) and where the visible part starts. */
    private float scaleX = 1f;
    private float lowestVisibleX;

    private final RectF content = new RectF();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();

    private float downX;
    private float downLowestX;
    private boolean dragging;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        axisPaint.setStrokeWidth(dp(0.5f));
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    /**
     * Only stored: this stub has no pinch gesture at all, while in MPAndroidChart this flag makes
     * a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleEnabled;
    }

    public void setClipValuesToContent(boolean enabled) {
        clipValuesToContent = enabled;
    }

    public boolean isClipValuesToContentEnabled() {
        return clipValuesToContent;
    }

    /** The x span an entry takes on each side of its x; bars and candles need room. */
    protected float xPadding() {
        return 0f;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mData.notifyDataChanged();
        getXAxis().calculate(mData.getXMin() - xPadding(), mData.getXMax() + xPadding());
        calculateY(axisLeft);
        calculateY(axisRight);
        clampViewport();
        invalidate();
    }

    private void calculateY(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency() || set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        if (min > max) {
            min = mData.getYMin();
            max = mData.getYMax();
        }
        // a little room above the highest value
        axis.calculate(min, max + Math.abs(max - min) * 0.1f);
    }

    /**
     * Zooms x by the factor: zooms multiply and never go below showing the whole axis, so a
     * factor of 0 resets the zoom. The y factor and the centre are not used: y always shows whole.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        this.scaleX = Math.max(1f, this.scaleX * scaleX);
        clampViewport();
        invalidate();
    }

    /** Scrolls so that the visible part starts at x value xValue. */
    public void moveViewToX(float xValue) {
        lowestVisibleX = xValue;
        clampViewport();
        invalidate();
    }

    private float visibleXRange() {
        return getXAxis().getAxisRange() / scaleX;
    }

    private void clampViewport() {
        XAxis x = getXAxis();
        float max = x.getAxisMaximum() - visibleXRange();
        if (lowestVisibleX > max) lowestVisibleX = max;
        if (lowestVisibleX < x.getAxisMinimum()) lowestVisibleX = x.getAxisMinimum();
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    public float getHighestVisibleX() {
        return lowestVisibleX + visibleXRange();
    }

    public float getXChartMin() {
        return getXAxis().getAxisMinimum();
    }

    public float getXChartMax() {
        return getXAxis().getAxisMaximum();
    }

    /** The lower end of the y axes. */
    public float getYChartMin() {
        return Math.min(axisLeft.getAxisMinimum(), axisRight.getAxisMinimum());
    }

    /** The upper end of the y axes. */
    public float getYChartMax() {
        return Math.max(axisLeft.getAxisMaximum(), axisRight.getAxisMaximum());
    }

    /** The area data is drawn in, inside the room left for the labels. */
    protected RectF getContentRect() {
        // The margins are fixed dp values here; MPAndroidChart sizes them from the measured width
        // of the axis labels and the size of the legend.
        float left = axisLeft.isEnabled() ? dp(36f) : dp(8f);
        float right = axisRight.isEnabled() ? dp(36f) : dp(8f);
        XAxis x = getXAxis();
        float top = dp(8f) + (x.isEnabled() && x.getPosition() == XAxis.XAxisPosition.TOP ? dp(14f) : 0f);
        float bottom = dp(8f) + (x.isEnabled() && x.getPosition() == XAxis.XAxisPosition.BOTTOM ? dp(14f) : 0f);
        if (getLegend().isEnabled()) bottom += dp(16f);
        content.set(left, top, Math.max(left + 1f, getWidth() - right), Math.max(top + 1f, getHeight() - bottom));
        return content;
    }

    /** The pixel x of an x value. */
    public float getPixelX(float xValue) {
        RectF c = getContentRect();
        return c.left + (xValue - lowestVisibleX) / visibleXRange() * c.width();
    }

    /** The pixel y of a y value on the given axis. */
    public float getPixelY(float yValue, YAxis.AxisDependency which) {
        RectF c = getContentRect();
        YAxis axis = getAxis(which);
        float range = axis.getAxisRange() == 0f ? 1f : axis.getAxisRange();
        return c.bottom - (yValue - axis.getAxisMinimum()) / range * c.height();
    }

    /** Where an entry is drawn, in pixels. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency which) {
        if (e == null) return null;
        return MPPointF.getInstance(getPixelX(e.getX()), getPixelY(e.getY(), which));
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downLowestX = lowestVisibleX;
                dragging = false;
                if (getParent() != null && scaleX > 1f) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                // Touch here only scrolls x while zoomed in and selects on tap; MPAndroidChart
                // also handles pinch, double-tap zoom, fling and scrolling in y.
                if (dragging && scaleX > 1f) {
                    lowestVisibleX = downLowestX - dx / getContentRect().width() * visibleXRange();
                    clampViewport();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Selects the entry nearest in x to the tapped pixel, among the visible entries of the sets
     * that allow highlighting; of entries at the same x, the one nearest in y. A tap outside the
     * content area, or with nothing to select, selects nothing.
     */
    public void selectAt(float px, float py) {
        RectF c = getContentRect();
        if (!c.contains(px, py)) {
            select(null, null);
            return;
        }
        Entry best = null;
        int bestSet = -1;
        int bestIndex = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() < lowestVisibleX - xPadding() || e.getX() > getHighestVisibleX() + xPadding()) continue;
                float dx = Math.abs(getPixelX(e.getX()) - px);
                float dy = Math.abs(getPixelY(e.getY(), set.getAxisDependency()) - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestIndex = j;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            select(null, null);
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(bestSet);
        Highlight h = new Highlight(best.getX(), best.getY(), bestSet, bestIndex);
        MPPointF pos = getPosition(best, set.getAxisDependency());
        h.setDraw(pos.x, pos.y);
        select(best, h);
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void drawChart(Canvas canvas) {
        clampViewport();
        RectF c = getContentRect();
        if (drawGridBackground) {
            canvas.drawRect(c, gridBackgroundPaint);
        }
        drawXAxis(canvas, c);
        drawYAxis(canvas, c, axisLeft);
        drawYAxis(canvas, c, axisRight);
        canvas.save();
        canvas.clipRect(c.left, clipValuesToContent ? c.top : 0, c.right, clipValuesToContent ? c.bottom : getHeight());
        drawData(canvas);
        canvas.restore();
        drawLimitLines(canvas, c);
        if (getLegend().isEnabled()) {
            drawLegend(canvas);
        }
    }

    /** Draws the entries of every data set. */
    protected abstract void drawData(Canvas canvas);

    /** Tick values across a range, at most about maxLabels of them, on a round step. */
    private float tickStep(float range, int labelCount) {
        // The label count is held to 2..7 here, and steps come from a fixed list; MPAndroidChart
        // allows up to 25 labels and derives its step by rounding the raw interval.
        int max = Math.max(2, Math.min(labelCount, 7));
        float raw = range / max;
        float[] steps = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 24, 25, 30, 50, 60, 100, 120, 180, 200, 240, 360, 500, 720, 1000};
        if (raw <= 1f) {
            float p = 1f;
            while (raw < p / 10f && p > 1e-4f) p /= 10f;
            return raw <= p / 5f ? p / 5f : raw <= p / 2f ? p / 2f : p;
        }
        for (float s : steps) {
            if (s >= raw) return s;
        }
        return (float) Math.ceil(raw / 1000f) * 1000f;
    }

    private void applyDash(Paint paint, float[] dash) {
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
    }

    private void drawXAxis(Canvas canvas, RectF c) {
        XAxis x = getXAxis();
        if (!x.isEnabled()) return;
        float low = lowestVisibleX;
        float high = getHighestVisibleX();
        float step = tickStep(high - low, x.getLabelCount());
        textPaint.setColor(x.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        axisPaint.setColor(Color.GRAY);
        boolean bottom = x.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float labelY = bottom ? c.bottom + dp(12f) : c.top - dp(4f);
        for (float v = (float) Math.ceil(low / step) * step; v <= high + 1e-3f; v += step) {
            float px = getPixelX(v);
            if (x.isDrawGridLinesEnabled()) {
                applyDash(axisPaint, x.getGridDash());
                canvas.drawLine(px, c.top, px, c.bottom, axisPaint);
            }
            canvas.drawText(x.getFormattedLabel(v), px, labelY, textPaint);
        }
        applyDash(axisPaint, null);
        float lineY = bottom ? c.bottom : c.top;
        canvas.drawLine(c.left, lineY, c.right, lineY, axisPaint);
    }

    private void drawYAxis(Canvas canvas, RectF c, YAxis axis) {
        if (!axis.isEnabled()) return;
        float step = tickStep(axis.getAxisRange(), axis.getLabelCount());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        axisPaint.setColor(Color.LTGRAY);
        for (float v = (float) Math.ceil(axis.getAxisMinimum() / step) * step; v <= axis.getAxisMaximum() + 1e-3f; v += step) {
            float py = getPixelY(v, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                applyDash(axisPaint, axis.getGridDash());
                canvas.drawLine(c.left, py, c.right, py, axisPaint);
            }
            canvas.drawText(axis.getFormattedLabel(v), left ? c.left - dp(4f) : c.right + dp(4f), py + dp(3f), textPaint);
        }
        applyDash(axisPaint, null);
        float lineX = left ? c.left : c.right;
        canvas.drawLine(lineX, c.top, lineX, c.bottom, axisPaint);
    }

    private void drawLimitLines(Canvas canvas, RectF c) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        for (LimitLine line : getXAxis().getLimitLines()) {
            if (!line.isEnabled()) continue;
            float px = getPixelX(line.getLimit());
            if (px < c.left || px > c.right) continue;
            // Only the line is drawn; MPAndroidChart also writes a limit line's label beside it
            // when one is set.
            styleLimit(p, line);
            canvas.drawLine(px, c.top, px, c.bottom, p);
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            for (LimitLine line : axis.getLimitLines()) {
                if (!line.isEnabled()) continue;
                float py = getPixelY(line.getLimit(), axis.getAxisDependency());
                styleLimit(p, line);
                canvas.drawLine(c.left, py, c.right, py, p);
            }
        }
    }

    private void styleLimit(Paint p, LimitLine line) {
        p.setColor(line.getLineColor());
        p.setStrokeWidth(dp(line.getLineWidth()));
        applyDash(p, line.getDash());
    }

    private void drawLegend(Canvas canvas) {
        float x = dp(8f);
        float y = getHeight() - dp(6f);
        Paint swatch = new Paint();
        textPaint.setColor(getLegend().getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            swatch.setColor(set.getColor());
            canvas.drawRect(x, y - dp(8f), x + dp(8f), y, swatch);
            x += dp(12f);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, textPaint);
            x += textPaint.measureText(label) + dp(12f);
        }
    }

    /** Writes an entry's y above its point when the set draws values. */
    protected void drawValue(Canvas canvas, IDataSet<? extends Entry> set, Entry e, float px, float py) {
        if (!set.isDrawValuesEnabled()) return;
        // The text colour is fixed and the set's value formatter is not used; MPAndroidChart draws
        // values in the set's value text colour through its formatter.
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float old = textPaint.getTextSize();
        textPaint.setTextSize(sp(mData.getValueTextSize()));
        float y = e.getY();
        canvas.drawText(y == (int) y ? String.valueOf((int) y) : String.format("%.1f", y), px, py - dp(4f), textPaint);
        textPaint.setTextSize(old);
    }
}
