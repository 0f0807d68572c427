// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A chart view: keeps the data, the components and the listener the screen hands it, and keeps
 * the entry a tap selected. Subclasses draw.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlighted;
    private Entry highlightedEntry;

    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10f));
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** Shows new data; any selection is dropped. */
    public void setData(T data) {
        mData = data;
        highlighted = null;
        highlightedEntry = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Recomputes the ranges after the data or its entries changed. */
    public abstract void notifyDataSetChanged();

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return selectionListener;
    }

    /** The selection a tap made last, or null. */
    public Highlight getHighlighted() {
        return highlighted;
    }

    public Entry getHighlightedEntry() {
        return highlightedEntry;
    }

    /**
     * Selects an entry (or nothing, for null): the marker is filled with it and the listener told,
     * then the chart is redrawn.
     */
    protected void select(Entry e, Highlight h) {
        highlighted = h;
        highlightedEntry = e;
        if (e != null && h != null) {
            if (marker != null) {
                // This stub refreshes the marker only once, at selection time, whereas
                // MPAndroidChart calls refreshContent every time it draws the markers.
                marker.refreshContent(e, h);
            }
            if (selectionListener != null) {
                selectionListener.onValueSelected(e, h);
            }
        } else if (selectionListener != null) {
            selectionListener.onNothingSelected();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data with no entries also gets the no-data text here, whereas MPAndroidChart shows that
        // text only when the data is null.
        if (mData == null || mData.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawChart(canvas);
        if (description.isEnabled()) {
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - dp(4f), getHeight() - dp(4f), textPaint);
        }
        if (marker != null && highlighted != null && highlightedEntry != null) {
            marker.draw(canvas, highlighted.getXPx(), highlighted.getYPx());
        }
    }

    /** Draws axes and data. */
    protected abstract void drawChart(Canvas canvas);
}
