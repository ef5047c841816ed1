package com.ixtafen.paintboard;

import android.graphics.Matrix;

/**
 * Smoothed stroke handler for callers that walk the path by distance: onMove is called after each
 * new sample, and nextPoint reads positions along the smoothed path.
 */
public abstract class PathMotionEventHandler extends SmoothStrokeHandler {
    public PathMotionEventHandler(Matrix matrix) {
        super(matrix);
    }

    protected abstract void onDown(float x, float y);

    /**
     * x and y are the latest sample; pressure is 1, as the touch gives none.
     */
    protected abstract void onMove(float x, float y, float pressure);

    protected abstract void onUp();

    /**
     * Position at distance along the path: x, y and the length-to-time ratio go into out.
     */
    protected boolean nextPoint(float distance, float[] out) {
        return getPositionAt(distance, out);
    }

    @Override
    protected void onDownPoint(float x, float y) {
        // These adapters route the base callbacks to onDown, onMove and onUp, so subclasses
        // implement only those three.
        onDown(x, y);
    }

    @Override
    protected void onMovePoint(float x, float y, float dt) {
        // The dt from the smoother is not passed on; subclasses see positions only.
        onMove(x, y, 1f);
    }

    @Override
    protected void onFinish() {
        onUp();
    }
}
