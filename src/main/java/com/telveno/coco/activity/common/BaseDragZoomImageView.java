package com.telveno.coco.activity.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view of ImageViewerActivity that the user can zoom with two fingers (from the fitted size
 * up to MAX_SCALE times it) and drag with one. The image starts fitted and centred, and a zoomed
 * image cannot be dragged past its edges.
 */
public class BaseDragZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The scale at which the image fits the view; zooming never goes below it.
     */
    private float fitScale = 1f;
    private float lastX;
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public BaseDragZoomImageView(Context context) {
        this(context, null);
    }

    public BaseDragZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDragZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image resets the zoom and drag to fitted and centred.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size may arrive before or after the image; fitImage does nothing until both are
        // known.
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // For example, a 2000x1000 image in a 1000x1000 view gets min(0.5, 1.0) = 0.5. It is drawn
        // 1000x500 and moved down by 250 to be centred.
        fitScale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((viewWidth - imageWidth * fitScale) / 2f, (viewHeight - imageHeight * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * @return the current scale relative to the fitted size (1 when fitted)
     */
    public float getZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only scales and translations are ever applied, so MSCALE_X is the whole scale. For
        // example, 1.0 with a fitScale of 0.5 gives a zoom of 2.
        return values[Matrix.MSCALE_X] / fitScale;
    }

    /**
     * Zooms by factor around the point (focusX, focusY), kept between the fitted size and
     * MAX_SCALE times it.
     */
    public void zoom(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // For example, at zoom 3.5 a factor of 1.5 would give 5.25. That is held to 4, so the
        // matrix is scaled by 4 / 3.5, about 1.14.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        float applied = target / zoom;
        matrix.postScale(applied, applied, focusX, focusY);
        // Zooming out around an off-centre point can open a gap at an edge; this closes it.
        keepInBounds();
        setImageMatrix(matrix);
    }

    /**
     * Moves the image by (dx, dy), as far as its edges allow.
     */
    public void drag(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepInBounds();
        setImageMatrix(matrix);
    }

    /**
     * An image smaller than the view is centred on that axis; a larger one may not leave a gap at
     * either edge.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // Centring wins on this axis, so an image no wider than the view cannot be dragged
            // sideways.
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can follow a pinch; dragging is skipped while
        // one is in progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                // The dragging pointer is not in this event, so the move is ignored.
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    drag(x - lastX, y - lastY);
                }
                // The last point is updated during a pinch too, so the drag does not jump when the
                // pinch ends.
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the dragging finger lifts, the other finger takes over the drag.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // The new pointer is index 0 or 1, so with three fingers down it is whichever
                    // of those two did not lift.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Every event is consumed so that the drag and pinch sequences keep arriving here.
        return true;
    }
}
