package com.ixtafen.paintboard;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.Arrays;

/**
 * Smooths the stroke with quadratic midpoint curves and tracks length against time over the last
 * few samples.
 */
public abstract class SmoothStrokeHandler extends MotionEventHandler {
    private float[] lengths = new float[4];
    private float[] times = new float[4];
    private PointF lastPoint = new PointF();
    private float[] posTan = new float[2];

    private final Path path = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();
    private float lastTime;

    public SmoothStrokeHandler(Matrix matrix) {
        super(matrix);
    }

    @Override
    protected void addSample(float x, float y, long timestamp, boolean curve) {
        // Each sample is used as a control point and the curve ends at the midpoint, so the path
        // lags one sample behind.
        path.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + x) / 2, (lastPoint.y + y) / 2);
        lastPoint.set(x, y);
        pathMeasure.setPath(path, false);
        float pathLength = pathMeasure.getLength();
        // Times are averaged the same way, to match the midpoint.
        float time = (lastTime + timestamp) / 2f;
        if (curve) {
            // lengths[2] stays zero until the first curve sample, which fills in evenly spaced
            // starting values.
            if (lengths[2] == 0) {
                lengths[0] = 0f;
                lengths[1] = pathLength / 4f;
                lengths[2] = pathLength / 2f;
                times[0] = 0f;
                times[1] = time / 4f;
                times[2] = time / 2f;
            } else {
                lengths[0] = lengths[2];
                lengths[1] = lengths[3];
                lengths[2] = (lengths[1] + pathLength) / 2f;
                times[0] = times[2];
                times[1] = times[3];
                times[2] = (times[1] + time) / 2f;
            }
            lengths[3] = pathLength;
            times[3] = time;
            super.addSample(x, y, timestamp, curve);
        } else {
            lengths[0] = lengths[2];
            lengths[1] = lengths[3];
            lengths[2] = pathLength;
            times[0] = times[2];
            times[1] = times[3];
            // On lift, the last segment ends at the previous timestamp.
            times[2] = lastTime;
            super.addSample(x, y, (long) lastTime, curve);
        }
        lastTime = timestamp;
    }

    @Override
    protected void onDown(float x, float y, long timestamp) {
        path.reset();
        path.moveTo(x, y);
        lastPoint.set(x, y);
        Arrays.fill(lengths, 0f);
        Arrays.fill(times, 0f);
        lastTime = 0f;
        super.onDown(x, y, timestamp);
    }

    /**
     * @param t Distance along the path.
     * @param outs Receives x, y and the ratio of length to time change at that point.
     * @return True if t is within lengths.
     */
    public boolean getPositionAt(float t, float[] outs) {
        // Fails until the first segment exists, or when t goes past the known length.
        if (lengths[2] == 0f || t > lengths[2]) {
            return false;
        }
        pathMeasure.getPosTan(t, posTan, null);
        outs[0] = posTan[0];
        outs[1] = posTan[1];
        float pathLen = quadraticRoot(lengths[0], lengths[1], lengths[2], t);
        outs[2] = solveParameter(lengths[0], lengths[1], lengths[2], times[0], times[1], times[2], pathLen);
        return true;
    }

    /**
     * Ratio of the derivatives of the quadratic curves through the lengths and the times
     * at the given curve parameter.
     */
    private static float solveParameter(float len0, float len1, float len2, float time0, float time1, float time2, float measuredLength) {
        return ((len0 - len1 * 2f + len2) * measuredLength - (len0 - len1))
                / ((time0 - 2f * time1 + time2) * measuredLength - (time0 - time1));
    }

    /**
     * Curve parameter at which the quadratic curve through len0, len1, len2 reaches length,
     * where A = len0 - 2 * len1 + len2, B = -(len0 - len1), C = -(len0 - length).
     */
    private static float quadraticRoot(float len0, float len1, float len2, float length) {
        float a = len0 - 2f * len1 + len2;
        float b = -(len0 - len1);
        float c = -(len0 - length);
        if (a == 0) { //当a=0方程退化一次方程
            return c / (2f * b);
        } else { //一元二次方程两个解
            // Takes the + root of the quadratic.
            return (float) ((-b + Math.sqrt(b * b + a * c))
                    / a);
        }
    }
}
