/*
 * Turns raw touch events into stroke callbacks in transformed coordinates. handleEvent maps each
 * point through the matrix and routes down, move and up events to onDown, addSample and
 * finishStroke. Their default versions call the abstract onDownPoint, onMovePoint and onFinish,
 * and subclasses may override these hooks to reshape samples. Times passed along are milliseconds
 * since the touch went down.
 */
package com.ixtafen.paintboard;

import android.graphics.Matrix;
import android.view.MotionEvent;

public abstract class MotionEventHandler {
    protected Matrix matrix;
    protected float[] point = new float[2];

    public MotionEventHandler(Matrix matrix) {
        this.matrix = matrix;
    }
    /**
     * Writes the result into the shared point array, which each call overwrites.
     */
    private void mapPoint(float x, float y) {
        point[0] = x;
        point[1] = y;
        matrix.mapPoints(point, point);
    }
    public void handleEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        long dt = event.getEventTime() - event.getDownTime();
        // Other actions, such as cancel or extra pointers, are ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapPoint(x, y);
                onDown(point[0], point[1], dt);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical samples come first, oldest to newest, so the stroke keeps
                // every reported point before the current one.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mapPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    addSample(point[0], point[1],
                            event.getHistoricalEventTime(i) - event.getDownTime(), true);
                }
                mapPoint(x, y);
                addSample(point[0], point[1], dt, true);
                break;
            case MotionEvent.ACTION_UP:
                mapPoint(x, y);
                addSample(point[0], point[1], dt, false);
                finishStroke();
                break;
        }
    }

    protected void addSample(float x, float y, long timestamp, boolean curve) {
        onMovePoint(x, y, timestamp);
    }

    protected void onDown(float x, float y, long dt) {
        onDownPoint(x, y);
    }

    protected void finishStroke() {
        onFinish();
    }

    protected abstract void onDownPoint(float x, float y);
    protected abstract void onMovePoint(float x, float y, float dt);
    protected abstract void onFinish();
}
