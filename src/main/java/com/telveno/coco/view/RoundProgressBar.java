package com.telveno.coco.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telveno.coco.common.R;

/**
 * Ring that fills clockwise from 12 o'clock with the progress, 0 to 100 percent.
 */
public class RoundProgressBar extends View {

    public static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float width = getResources().getDimension(R.dimen.round_progress_bar_width);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(width);
        ringPaint.setColor(getResources().getColor(R.color.round_progress_bar_ring));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.round_progress_bar_progress));
    }

    /**
     * This is synchronized with setProgress, so onDraw on the main thread reads the latest value
     * set from another thread.
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are held at the nearer end. Safe to call from any thread.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate works from any thread, which invalidate does not.
        postInvalidate();
    }

    /**
     * Degrees of the progress arc: 360 * progress / 100.
     */
    float getSweepAngle() {
        // The float arithmetic keeps fractions: 25 gives 90 degrees and 1 gives 3.6.
        return 360f * getProgress() / MAX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so half of it is inset to keep the ring inside the
        // view.
        float inset = ringPaint.getStrokeWidth() / 2;
        // The ring uses the largest centred square.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        // For example, a 200x100 view with a 10 px stroke gives size 100 and the oval (55, 5, 145,
        // 95).
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(oval, ringPaint);
        // -90 starts at 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, getSweepAngle(), false, progressPaint);
    }
}
