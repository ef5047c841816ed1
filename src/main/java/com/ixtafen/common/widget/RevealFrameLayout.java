/*
 * Draws its children through a circular clip centred in the layout, with a radius that grows each
 * frame to give a reveal effect. While revealing is set, each dispatchDraw adds radiusStep to the
 * radius, clips to that circle and requests another frame. Once the radius passes maxRadius, the
 * flag and the radius are reset and the children draw unclipped.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import util.Logger;

public class RevealFrameLayout extends FrameLayout {
    private boolean revealing;
    private float currentRadius, radiusStep, maxRadius;
    private Path path;

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // maxRadius stays 0 until the first size change, and until then radiusStep is also 0.
            if (revealing && path != null && maxRadius > 0) {
                path.reset();
                currentRadius += radiusStep;
                if (currentRadius > 0) {
                    path.addCircle(getWidth() / 2f, getHeight() / 2f, currentRadius, Path.Direction.CCW);
                    canvas.clipPath(path);
                }
                if (0 <= currentRadius && currentRadius <= maxRadius) {
                    invalidate();
                } else {
                    revealing = false;
                    currentRadius = 0;
                }
            }
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            // Any drawing failure is logged and swallowed here rather than thrown out of the draw
            // pass.
            e.printStackTrace();
            Logger.logError(getClass().getName() + " " + e.getClass().getName());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // maxRadius is the full diagonal, so a 300 x 400 layout gets 500, and each frame adds
        // about 16.7 px.
        maxRadius = (float) Math.hypot(w, h);
        //分30帧展开，避免一闪而过
        radiusStep = maxRadius / 30;
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPath();
    }

    private void initPath() {
        path = new Path();
    }
}
