/*
 * Shows an image fitted to the view and lets touch zoom and pan it through one Matrix. fitImage
 * sets the fit scale whenever the drawable or the view size changes. The scale detector and
 * dispatchTouchEvent then alter the matrix, and each change passes through applyMatrix, which
 * clamps the translation, sets the image matrix and notifies the registered listeners. Zoom is
 * measured against the fitted scale, so getCurrentScale reads 1 right after fitImage. A posted
 * Runnable marks a long press when the finger stays within touch slop for the long-press timeout.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that fits its image, zooms with two fingers and pans with two fingers (or one, when
 * enabled). Gesture state is updated before the touch listener sees an event; a press held still
 * ends in performLongClick.
 */
public class TouchImageView extends ImageView {
    /**
     * Gesture flags, cleared on ACTION_DOWN and again after ACTION_UP or ACTION_CANCEL has gone
     * through super. Subclasses and the touch listener therefore see them set while a gesture's
     * events are dispatched.
     */
    protected boolean isZooming;
    protected boolean isDragging;
    protected boolean isLongPressing;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, shared by clampTranslation and getCurrentScale, so it
     * holds whichever matrix values were read last.
     */
    private final float[] values = new float[9];
    private final List<MatrixHelper.MatrixListener> matrixListeners = new ArrayList<>();
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    /**
     * Scale that fits the drawable in the view; the matrix's x scale divided by it gives the zoom.
     */
    private float baseScale = 1;
    private float maxZoom = 3;
    private boolean singleFingerDragEnable = true;
    /**
     * Centroid of all pointers at ACTION_DOWN and at the previous event; a drag moves the image by
     * the centroid's change since the previous event.
     */
    private float downX, downY, lastX, lastY;
    private int lastPointerCount;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressing = true;
            performLongClick();
        }
    };

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                isZooming = true;
                float zoom = getCurrentScale();
                // Clamps the zoom to 1..maxZoom and applies only the factor that reaches it. For
                // example, at zoom 2.5 with maxZoom 3 and a gesture factor of 1.5, the target is
                // 3, so the matrix scales by 1.2 about the focus point.
                float target = Math.max(1, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix(true);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the image at the largest scale that shows it whole; that scale is zoom 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: a 200x100 drawable in a 400x400 view gives min(2, 4) = 2, so it is drawn at
        // 400x200 and shifted down by 100 to centre it.
        baseScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
        applyMatrix(false);
    }

    private void applyMatrix(boolean allowInterrupt) {
        clampTranslation();
        setImageMatrix(matrix);
        for (MatrixHelper.MatrixListener listener : matrixListeners) {
            listener.onMatrixChanged(matrix, allowInterrupt);
        }
        invalidate();
    }

    /**
     * A zoomed image keeps the view covered; one smaller than the view stays centred.
     */
    private void clampTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float w = drawable.getIntrinsicWidth() * scale;
        float h = drawable.getIntrinsicHeight() * scale;
        float tx = values[Matrix.MTRANS_X];
        float ty = values[Matrix.MTRANS_Y];
        // On an axis where the image is wider than the view, tx is kept between width - w and 0,
        // so no gap shows at either edge. For example, a 400 view and an 800 image keep tx within
        // -400..0.
        float nx = w <= getWidth() ? (getWidth() - w) / 2 : Math.min(0, Math.max(getWidth() - w, tx));
        float ny = h <= getHeight() ? (getHeight() - h) / 2 : Math.min(0, Math.max(getHeight() - h, ty));
        matrix.postTranslate(nx - tx, ny - ty);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int pointers = event.getPointerCount();
        float x = 0, y = 0;
        // Averages the positions of all pointers, so a two-finger pan follows their midpoint.
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i) / pointers;
            y += event.getY(i) / pointers;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isZooming = isDragging = isLongPressing = false;
                downX = x;
                downY = y;
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLongPressing) {
                    break;
                }
                if (!isDragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    removeCallbacks(longPressRunnable);
                    // Once the centroid moves past touch slop, the long press is cancelled. A
                    // single finger starts a drag only when single-finger drag is enabled, and
                    // this first move does not pan.
                    isDragging = pointers > 1 || singleFingerDragEnable;
                } else if (isDragging && pointers == lastPointerCount) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix(true);
                }
                break;
        }
        lastX = x;
        lastY = y;
        lastPointerCount = pointers;
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPressRunnable);
            isZooming = isDragging = isLongPressing = false;
        }
        // Returning true while enabled keeps this view receiving the rest of the gesture, even
        // when super did not handle ACTION_DOWN.
        return handled || isEnabled();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getMinScale() {
        return 1;
    }

    public float getMaxScale() {
        return maxZoom;
    }

    /**
     * The zoom against the fitted image: 1 when fitted, up to the max zoom.
     */
    public float getCurrentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X] / baseScale;
    }

    public void setSingleFingerDragEnable(boolean enable) {
        singleFingerDragEnable = enable;
    }

    public void addMatrixListener(MatrixHelper.MatrixListener listener) {
        matrixListeners.add(listener);
    }
}
