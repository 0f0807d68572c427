package com.telveno.coco.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.telveno.coco.common.R;

/**
 * Radar shown while scanning for a band: three rings and a sweep that turns once per
 * {@link #ROUND_MILLIS} between start() and stop().
 */
public class RadarView extends View {

    /** Time of one full turn of the sweep. */
    static final long ROUND_MILLIS = 2000;
    /** Degrees added per frame; one turn has 360 / STEP_DEGREES frames. */
    static final int STEP_DEGREES = 6;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int sweepColor;

    private int degrees;
    private boolean running;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // A frame already queued when stop() ran ends here without posting the next one.
            if (!running) {
                return;
            }
            // The modulo keeps degrees in 0..354.
            degrees = (degrees + STEP_DEGREES) % 360;
            invalidate();
            // The delay is 2000 * 6 / 360 = 33 ms in long division, so one turn of 60 frames takes
            // about 1980 ms.
            postDelayed(this, ROUND_MILLIS * STEP_DEGREES / 360);
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDimension(R.dimen.radar_view_ring_width));
        ringPaint.setColor(getResources().getColor(R.color.radar_view_ring));
        sweepColor = getResources().getColor(R.color.radar_view_sweep);
    }

    /** Starts turning the sweep; a second call while running changes nothing. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        // The first frame is queued rather than run here, so every frame runs on the view's
        // thread.
        post(turn);
    }

    /** Stops the sweep where it is. */
    public void stop() {
        running = false;
        // The pending frame is dropped, but degrees is kept, so start() resumes from the same
        // angle.
        removeCallbacks(turn);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient is centred on the view, so it is rebuilt whenever the size changes.
        super.onSizeChanged(w, h, oldw, oldh);
        // The sweep fades from clear to the sweep colour over the turn, leaving a trail behind
        // its leading edge.
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, sweepColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking the stroke width off the radius keeps the outer ring's stroke inside the view.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, ringPaint);
        }
        // save and restore keep the rotation from reaching anything drawn after the sweep.
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        canvas.drawCircle(cx, cy, radius, sweepPaint);
        canvas.restore();
    }
}
