package com.ixtafen.paintboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Random;

public class PaintBoard extends View {
    private static final String TAG = PaintBoard.class.getSimpleName();
    
    /**
     * Unit direction vectors for sixteen angles spaced 0.3926991 radians apart, which together
     * span a full turn; setBrush scales them into offsetX and offsetY.
     */
    private static float[] sinTable = new float[16];
    private static float[] cosTable = new float[16];
    /**
     * Turn penalty indexed by steps away from the previous direction: index 0 gives 0, index 8
     * (the reverse direction) gives 1, index 15 gives 0.125.
     */
    private static float[] falloffTable = new float[16];
    /**
     * Passed to Canvas.setBitmap to detach a canvas from its bitmap before that bitmap is
     * recycled.
     */
    private static final Bitmap nullBitmap = null;
    
    static {
        for (int i = 0; i < 16; i++) {
            double angle = 0.3926991f * i;
            cosTable[i] = (float)Math.cos(angle);
            sinTable[i] = (float)Math.sin(angle);
            // Example: i = 3 gives (8 - 5) / 8 = 0.375, and i = 13 gives the same value, so
            // turning left or right by the same amount costs the same.
            falloffTable[i] = (8 - Math.abs(i - 8)) / 8f;
        }
    }

    /**
     * Porter-Duff modes set here drive the stamp pipeline: SRC copies a bitmap over its target,
     * DST_IN keeps the brush colour only where the tip mask is opaque, and DST_OUT removes
     * destination pixels where the source is opaque (eraser strokes and texture cuts).
     */
    public PaintBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Repeat tiling lets the texture fill an alpha layer of any board size in setBitmap.
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        stampPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        history = new BitmapHistory();
        // Order matters in onTouchEvent, which offers each event to these listeners front to back.
        touchListeners = new TouchListener[]{ strokeListener, lineListener };
    }

    /**
     * The background is drawn first and outside the saved layer, so an eraser stroke composited
     * with DST_OUT inside the layer removes only foreground pixels and leaves the background
     * visible.
     */
    private void drawContent(Canvas canvas, Rect clip) {
        if (backgroundBitmap != null && bgVisible) {
            canvas.drawBitmap(backgroundBitmap, backgroundBounds.left, backgroundBounds.top, null);
        }
        if (clip == null) {
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        } else {
            // The layer covers the clip bounds grown by one pixel on each side.
            canvas.saveLayer(clip.left - 1, clip.top - 1, clip.right + 1, clip.bottom + 1, null, Canvas.ALL_SAVE_FLAG);
        }
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        // The live stroke preview is shown only while a stroke exists and the gesture helper has
        // no tap pending.
        if (hasStroke && !(gesture.isPressed())) {
            Paint paint = brush.eraser ? eraserPaint : brushPaint;
            // drawingAlpha runs from 0 to 1; for example 0.5 becomes paint alpha 127.
            paint.setAlpha((int)(drawingAlpha * 255));
            canvas.drawBitmap(strokeBitmap, 0, 0, paint);
        }
        canvas.restore();
    }

    /**
     * Fills the whole brushCanvas with the dot colour, replacing the previous stamp because of SRC
     * mode. coloringType 1 samples the background under each dot; otherwise strokeColor from
     * updateStrokeColor is used, jittered per dot unless useFirstJitter already jittered it once
     * per stroke.
     */
    private void drawDotColor(Brush brush, float x, float y, float alpha) {
        int color = strokeColor;
        if (brush.coloringType == 1 && backgroundBitmap != null) {
            color = jitterColor(colorizeColor(getBackgroundPixel(x, y)));
        } else if (hasColorJitter && !brush.useFirstJitter) {
            color = jitterColor(color);
        }
        // Alpha goes into the top byte; for example colorPatchAlpha 1 and alpha 0.5 give 127
        // shifted left by 24, which replaces the colour's own alpha.
        int colorAlpha = (int)(brush.colorPatchAlpha * alpha * 255) << 24;
        brushCanvas.drawColor(color & 0x00ffffff | colorAlpha, PorterDuff.Mode.SRC);
    }

    /**
     * Finds the best direction from the tables, preferring directions near previousDir
     *
     * @param weight The maximum additional weight for the best direction.
     * @param previousDir The direction to prefer. A negative value means no preference.
     * @return The direction to jump to.
     */
    private int pickNearestStamp(int x, int y, float weight, int previousDir) {
        int originColor = getBackgroundPixel(x, y);
        int bestDir = previousDir;
        // Starting above the largest colorDistance (3) lets any opaque neighbour win if its
        // distance, noise and turn penalty sum below 4; if none does, the incoming direction is
        // returned, or 0 when there was no preference.
        float bestWeight = 4;
        int skipX = Integer.MIN_VALUE;
        int skipY = Integer.MIN_VALUE;
        // With no preferred direction the scan starts at direction 0 and turn penalties are
        // zeroed, so every direction is judged on colour alone.
        if (previousDir < 0) {
            previousDir = 0;
            weight = 0;
            bestDir = 0;
        }
        for (int i = 0; i < 16; i++) {
            // i counts steps away from previousDir, so falloffTable[i] penalises sharper turns
            // more and straight continuation not at all.
            int angle = (i + previousDir) % 16;
            float falloff = falloffTable[i] * weight;
            int dx = (int) offsetX[angle];
            int dy = (int) offsetY[angle];
            // With a small joint pitch, neighbouring directions can truncate to the same
            // whole-pixel offset; such a repeat is skipped only when it directly follows the same
            // offset.
            if (dx == skipX && dy == skipY) {
                continue;
            }
            skipX = dx;
            skipY = dy;
            int pixel = getBackgroundPixel(x + dx, y + dy);
            // Transparent samples are never chosen, which also rules out points outside the
            // background when backgroundColor has zero alpha.
            if (Color.alpha(pixel) > 0 ) {
                // Up to 0.1 of random noise breaks ties between equally close colours.
                float wt = colorDistance(pixel, originColor) + random.nextFloat() * 0.1f + falloff;
                if (wt < bestWeight) {
                    bestWeight = wt;
                    bestDir = angle;
                }
            }
        }
        return bestDir;
    }

    /**
     * Converts a board point to background-bitmap pixels by subtracting backgroundBounds'
     * top-left; for example bounds starting at (10, 20) map point (15, 25) to pixel (5, 5).
     * Outside the bounds, or when getPixel throws, backgroundColor is returned. backgroundBounds
     * is non-null only while a background bitmap is set, and the shown callers check
     * backgroundBitmap first.
     */
    private int getBackgroundPixel(float x, float y) {
        Bitmap bmp = backgroundBitmap;
        RectF rect = backgroundBounds;
        if (!rect.contains(x, y)) {
            return backgroundColor;
        }
        int color = backgroundColor;
        try {
            color = bmp.getPixel((int) (x - rect.left), (int) (y - rect.top));
        } catch (Exception e) {
            Log.e(TAG, "getBackgroundPixelColor e:" + e);
        }
        return color;
    }

    private float computeStampAngle(Brush brush, float prevX, float prevY, float nextX, float nextY) {
        // brush.angle is a fraction of a full turn; for example 0.25 becomes a quarter turn in
        // radians.
        float radian = brush.angle * 6.2831855f;
        if (brush.useFlowingAngle) {
            // Flowing angle adds the travel direction from the previous stamp to this one, offset
            // by 1.5707964 radians.
            radian += (float) Math.atan2(nextY - prevY, nextX - prevX) - 1.5707964f;
        }
        if (brush.angleJitter > 0) {
            // Jitter is uniform within plus or minus half of angleJitter turns; angleJitter 0.5
            // allows up to a quarter turn either way.
            radian += (random.nextFloat() - 0.5f) * 6.2831855f * brush.angleJitter;
        }
        return radian;
    }

    private static float distance(PointF p1, PointF p2) {
        return (float) Math.hypot(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * Returns the opaque colour seen at a board pixel: the background pixel (or backgroundColor)
     * mixed with the foreground by the foreground's alpha. GestureHelper uses it to report the
     * colour under the finger. Example: background red 200, foreground red 100 at alpha 51 gives
     * (200 * 204 + 100 * 51) / 255 = 180.
     */
    private int blendPixel(int x, int y) {
        int color = backgroundColor;
        Bitmap bgBitmap = backgroundBitmap;
        if (bgBitmap != null) {
            try {
                color = bgBitmap.getPixel(x, y);
            } catch (Exception e) {
                Log.e(TAG, "e:" + e);
            }
        }
        int bgR = Color.red(color);
        int bgG = Color.green(color);
        int bgB = Color.blue(color);
        int fgBitmapWidth = foregroundBitmap.getWidth();
        int fgBitmapHeight = foregroundBitmap.getHeight();
        // Coordinates past the right or bottom edge are clamped to the last column or row before
        // reading the foreground.
        int px = (x >= fgBitmapWidth) ? (fgBitmapWidth - 1) : x;
        int py = (y >= fgBitmapHeight) ? (fgBitmapHeight - 1) : y;
        int fgColor = foregroundBitmap.getPixel(px, py);
        int alpha = Color.alpha(fgColor);
        int inverseAlpha = 255 - alpha;
        int fgR = Color.red(fgColor);
        int fgG = Color.green(fgColor);
        int fgB = Color.blue(fgColor);
        int mixR = (bgR * inverseAlpha + fgR * alpha) / 255;
        int mixG = (bgG * inverseAlpha + fgG * alpha) / 255;
        int mixB = (bgB * inverseAlpha + fgB * alpha) / 255;
        return Color.argb(255, mixR, mixG, mixB);
    }

    private void invalidateRect(RectF dirtyRect) {
        // Maps the board rectangle to view coordinates in place, so callers must finish any
        // board-space use of the same rect before this call.
        gesture.mapRect(dirtyRect);
        // Rounding outward keeps partly covered edge pixels inside the invalidated area.
        dirtyRect.roundOut(tmpRectInt);
        invalidate(tmpRectInt);
    }

    /**
     * Shifts hue by up to plus or minus half of jitterHue times 360 degrees and saturation and
     * value by up to half their jitter amounts, using a fresh random draw for each.
     */
    private int jitterColor(int color) {
        if (!hasColorJitter) {
            return color;
        }
        float h = (random.nextFloat() - 0.5f) * 360 * brush.jitterHue;
        float s = (random.nextFloat() - 0.5f) * brush.jitterSaturation;
        float v = (random.nextFloat() - 0.5f) * brush.jitterBrightness;
        float[] hsv = hsvBuffer;
        Color.colorToHSV(color, hsv);
        // Adding 360 before the modulo keeps the hue non-negative; for example hue 350 shifted by
        // +20 becomes (350 + 20 + 360) % 360 = 10.
        hsv[0] = (hsv[0] + h + 360) % 360;
        hsv[1] += s;
        hsv[2] += v;
        return Color.HSVToColor(hsv);
    }

    /**
     * Walks from strokeStart towards (x, y), placing a stamp each time the distance since the last
     * stamp reaches the spacing for the current radius. Leftover distance is kept in
     * strokeDistance so spacing carries across calls, and pressure is interpolated from
     * lastPressure to the new value along the segment.
     */
    private void stampAlongPath(float x, float y, float pressure) {

        // p1 is strokeStart itself, so moveToward below advances the stroke's start point as
        // stamps are placed.
        PointF p1 = strokeStart;
        PointF p2 = tmpPoint;
        p2.set(x, y);

        float pathLength = distance(p1, p2);
        // Seeds dirtyRegion with a brush-sized box around the previous stamp; stampDot then grows
        // it with each new stamp.
        updateStrokeBounds();

        float sizeMultiplier = 1;
        float alphaMultiplier = 1;

        Brush brush = this.brush;
        if (brush.lineEndSpeedLength > 0) {

            // Relative speed, capped at 1: with brush size 20 and lineEndSpeedLength 3, a 2 pixel
            // segment gives 2 * 30 / 20 / 3 = 1 (full speed) and a 1 pixel segment gives 0.5.
            float pixelSpeed = Math.min(1, pathLength * 30f / brush.size / brush.lineEndSpeedLength);
            float slowness = 1f - pixelSpeed;

            // Interpolate between the line end scales and 1, the slower the closer to 1
            sizeMultiplier = brush.lineEndSizeScale + (1f - brush.lineEndSizeScale) * slowness;
            // Example: lineEndAlphaScale 0.4 and slowness 0.5 give alphaMultiplier 0.4 + 0.5 * 0.6
            // = 0.7.
            alphaMultiplier = brush.lineEndAlphaScale + slowness * (1f - brush.lineEndAlphaScale);
        }

        float pathRemaining = pathLength;
        boolean moving = true;

        while (moving) {

            // Fraction of the segment already covered; a zero-length segment uses 1 so the new
            // pressure applies and no division by zero occurs.
            float alpha = pathLength > 0 ? 1f - pathRemaining / pathLength : 1f;

            // Interpolate pressure along the line
            float pressureHere = lastPressure + alpha * (pressure - lastPressure);

            // Negative pressures are mapped through a periodic curve
            if (pressureHere < 0f) {
                // stepDelta is 1 while the pointer is down (startStroke) and -1 after release
                // (resetStrokeState), selecting the sine curve (range -1 to 1) or the 1 - cos
                // curve (range 0 to 2).
                pressureHere = stepDelta > 0 ? waveCurve(pressureHere) : smoothCurve(pressureHere);
            }

            // The taper factor stays 1 until stampCount passes lineTaperStartLength, then falls to
            // 0 over lineTaperFadeLength stamps; with start 10 and fade 5, stamp 12 gets 1 - 2 / 5
            // = 0.6 and stamp 15 or later gets 0.
            if (brush.lineTaperFadeLength > 0) {
                // Fade out along the taper
                pressureHere *= Math.min(1, Math.max(0, 1f - (stampCount - brush.lineTaperStartLength) / (float) brush.lineTaperFadeLength));
            }

            // Maps pressure 0..1 onto the range lineEndSizeScale..1.
            float adjustedPressure = brush.lineEndSizeScale + pressureHere * (1f - brush.lineEndSizeScale);

            float effectiveRadius = adjustedPressure * sizeMultiplier;
            float effectiveAlpha = (brush.lineEndAlphaScale + pressureHere * (1f - brush.lineEndAlphaScale)) * alphaMultiplier;

            // Spacing in pixels is stampSpacing scaled by the current radius factor.
            float nextStamp = stampSpacing * effectiveRadius;
            // Forcing at least one pixel keeps the loop moving: with zero spacing distToMove would
            // stay 0 and the loop would stamp in place forever.
            if (nextStamp < 1) {
                nextStamp = 1;
            }

            // nextStamp ... THIS stamp ... next stamp
            // -strokeDistance--------------------------
            // where strokeDistance is distance since last stamp
            float distToMove = nextStamp - strokeDistance;
            // Measured from p1, which has already moved by any stamps placed in this call.
            pathRemaining = distance(p1, p2);
            // Too little path left for another stamp: bank the distance travelled and wait for the
            // next segment.
            if (pathRemaining < distToMove) {
                strokeDistance += pathRemaining;
                moving = false;
            } else {
                // A stamp is due, so the distance since the last stamp restarts at zero.
                strokeDistance = 0f;
                moveToward(p1, p2, distToMove / pathRemaining);
                stampCount++;
                // Non-positive pressure still advances position and stampCount but draws nothing.
                if (pressureHere > 0) {
                    stampDot(p1.x, p1.y, effectiveRadius, effectiveAlpha);
                }
            }
        }

        flushDirty();
        // strokeStart and lastPressure become the start of the next segment.
        strokeStart.set(p2.x, p2.y);
        lastPressure = pressure;
    }

    private void drawStamp(Brush brush, float angle, float alpha) {

        // Alpha is squared, so 0.5 becomes 0.25 * 255 = 63, making faint stamps fainter than a
        // linear mapping would.
        stampPaint.setAlpha((int)(alpha * alpha * 255));

        // With several tips one is chosen at random per stamp.
        Bitmap stamp = brushTips.length == 1 ? brushTips[0] : brushTips[random.nextInt(brushTips.length)];

        if (angle != 0) {
            // Tips carry a tipOffset margin on every side; shifting by -tipOffset lines the tip's
            // inner square up with brushBitmap, and rotating about (brushRadius, brushRadius)
            // turns it around the stamp's centre.
            stampMatrix.setTranslate(-tipOffset, -tipOffset);
            stampMatrix.postRotate((float)Math.toDegrees(angle), brushRadius, brushRadius);
            brushCanvas.drawBitmap(stamp, stampMatrix, stampPaint);
        } else {
            brushCanvas.drawBitmap(stamp, -tipOffset, -tipOffset, stampPaint);
        }
    }

    /**
     * Composites the stroke layer into the foreground only inside dirty, using the given paint and
     * alpha, then clears that part of the stroke layer.
     */
    private void flushLayer(float alpha, Paint paint, RectF dirty) {
        paint.setAlpha((int)(alpha * 255));
        foregroundCanvas.save();
        foregroundCanvas.clipRect(dirty);
        foregroundCanvas.drawBitmap(strokeBitmap, 0, 0, paint);
        foregroundCanvas.restore();
        // Clearing also sets hasStroke false, which stops drawContent from drawing the stroke
        // preview.
        clearStrokeLayer(dirty);
        // Invalidation happens last because invalidateRect converts dirty to view coordinates in
        // place.
        if (!deferRedraw) {
            invalidateRect(dirty);
        }
    }

    /**
     * Linear step towards b; for example amount 0.25 from (0, 0) towards (8, 4) moves a to (2, 1).
     */
    private static void moveToward(PointF a, PointF b, float amount) {
        a.x += amount * (b.x - a.x);
        a.y += amount * (b.y - a.y);
    }

    /**
     * Resets per-stroke spacing state and picks the stroke colour at the starting point, so colour
     * changes take effect only at the next stroke.
     */
    private void beginStroke(float x, float y, float pressure) {
        currentPoint.set(x, y);
        strokeStart.set(x, y);
        strokeDistance = 0;
        lastPressure = pressure;
        stampCount = 0;
        updateStrokeColor(x, y);
    }

    private void startStroke(float x, float y) {
        float[] mapped = gesture.mapPoint(x, y);
        float mx = mapped[0];
        float my = mapped[1];

        // stepCount starts at 0 and counts up with stepDelta 1, ramping pressure in over
        // totalSteps moves.
        stepCount = 0;
        stepDelta = 1;
        // With totalSteps 0 there is no ramp, so the stroke starts at full pressure 1.
        float t = totalSteps == 0 ? 1f : 0f;
        previousPoint.set(mx, my);
        smoothedPoint.set(mx, my);
        // Marks a stroke as present so drawContent shows the preview.
        resetStrokeHistory();
        beginStroke(mx, my, t);
    }

    private void releaseBrushBitmaps() {
        // Canvases are detached before their bitmaps are recycled, and fields are nulled so later
        // calls skip them.
        brushCanvas.setBitmap(nullBitmap);
        if (brushBitmap != null) {
            brushBitmap.recycle();
            brushBitmap = null;
        }
        tempCanvas.setBitmap(nullBitmap);
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (brushTips != null) {
            for (int i = 0; i < brushTips.length; i++) {
                if (brushTips[i] != null) {
                    brushTips[i].recycle();
                    brushTips[i] = null;
                }
            }
            brushTips = null;
        }
    }

    /**
     * Recycles all three board layers, including the foreground bitmap that was passed to
     * setBitmap.
     */
    private void releaseLayers() {
        foregroundCanvas.setBitmap(nullBitmap);
        if (foregroundBitmap != null) {
            foregroundBitmap.recycle();
            foregroundBitmap = null;
        }
        strokeCanvas.setBitmap(nullBitmap);
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
            strokeBitmap = null;
        }
        alphaCanvas.setBitmap(nullBitmap);
        if (alphaBitmap != null) {
            alphaBitmap.recycle();
            alphaBitmap = null;
        }
    }

    private void resetStrokeHistory() {
        // Starts a fresh accumulated area for the new stroke and clears any dirty area pending in
        // history.
        invalidRect.setEmpty();
        history.clearDirty();
        hasStroke = true;
    }

    /**
     * Smudge sample: copies the foreground plus the current stroke (at drawingAlpha) from the
     * brush-sized square whose top-left is (x, y) into tempBitmap, then lays it over brushCanvas
     * at smudgingPatchAlpha * alpha. stampDot passes the previous stamp position, so colour picked
     * up there is carried to the new stamp.
     */
    private void drawBackgroundLayer(Brush brush, float x, float y, float alpha) {
        float tX = -x;
        float tY = -y;
        // Clearing first stops transparent areas from keeping pixels from the previous sample.
        tempCanvas.drawColor(0, PorterDuff.Mode.SRC);
        tempCanvas.drawBitmap(foregroundBitmap, tX, tY, null);
        brushPaint.setAlpha((int)(drawingAlpha * 255));
        tempCanvas.drawBitmap(strokeBitmap, tX, tY, brushPaint);
        // brushPaint's alpha is changed here, which is why drawStrokeDot resets it to 255 before
        // use.
        brushPaint.setAlpha((int)(brush.smudgingPatchAlpha * alpha * 255));
        brushCanvas.drawBitmap(tempBitmap, 0, 0, brushPaint);
    }

    /**
     * Cuts the texture out of the stamp with DST_OUT at strength textureDepth. The board-sized
     * texture is offset by the stamp position, so the pattern stays fixed to the board instead of
     * moving with the brush.
     */
    private void drawAlphaLayer(Brush brush, float x, float y) {
        // eraserPaint's alpha is overwritten here; drawContent and flushStroke set it again before
        // each use.
        eraserPaint.setAlpha((int)(255 * brush.textureDepth));
        brushCanvas.drawBitmap(alphaBitmap, -x, -y, eraserPaint);
    }

    public void onStrokeDown(float x, float y) {
        startStroke(x, y);
        // Trace mode stamps immediately at the touch point.
        if (brush.traceMode) {
            stampRepeated(x, y);
        }
    }

    public void onStrokeMove(float x, float y, long time) {
        // Trace mode repeats random walks at every point; otherwise points go through Bezier
        // smoothing.
        if (brush.traceMode) {
            stampRepeated(x, y);
        } else {
            smoothStrokeTo(x, y);
        }
    }

    public void onStrokeUp(float x, float y) {
        // stepDelta is switched to -1 before the stroke is composited into the foreground.
        resetStrokeState();
        flushStroke();
    }

    private void commitHistory() {
        history.commit();
        // The listener is told only when history holds at least one entry after the commit.
        if (undoListener != null && !history.isEmpty()) {
            undoListener.onUndoAdded();
        }
    }

    /**
     * Smooths input with a quadratic Bezier from smoothedPoint, with previousPoint as control, to
     * the midpoint between previousPoint and the new point, sampling t = 0, 0.5 and 1. Example: x0
     * = 0, x1 = 10 and new x 20 give x2 = 15 and a middle sample at 0.5 * 10 + 0.25 * 15 = 8.75.
     */
    private void smoothStrokeTo(float x, float y) {
        float[] mapped = gesture.mapPoint(x, y);
        float mx = mapped[0];
        float my = mapped[1];

        int oldStep = stepCount;
        // The pressure step is clamped to 0..totalSteps, rising while stepDelta is 1 and falling
        // while it is -1.
        stepCount = Math.max(Math.min(oldStep + stepDelta, totalSteps), 0);

        // Interpolate the pressure
        float oldTimer;
        float pressureDelta;
        if (totalSteps == 0) {
            oldTimer = 1;
            pressureDelta = 0;
        } else {
            oldTimer = oldStep / (float) totalSteps;
            // Half the change per sample, so the third sample reaches the new ratio; totalSteps 4
            // with oldStep 1 gives pressures 0.25, 0.375 and 0.5.
            pressureDelta = (stepCount / (float) totalSteps - oldTimer) / 2f;
        }

        // Interpolate quadratic Bezier
        PointF p0 = smoothedPoint;
        float x0 = p0.x, y0 = p0.y;
        PointF p1 = previousPoint;
        float x1 = p1.x, y1 = p1.y;
        float x2 = (x1 + mx) / 2f, y2 = (y1 + my) / 2f;

        for (float i = 0; i <= 2; i++) {
            float t = i / 2f;
            float t1 = 1f - t;
            float at = t * t;
            float at1 = t1 * t1;
            float m = 2 * t * t1;
            float sx = x0 * at1 + m * x1 + at * x2;
            float sy = y0 * at1 + m * y1 + at * y2;
            float p = oldTimer + pressureDelta * i;
            stampAlongPath(sx, sy, p);
        }

        // The raw point becomes the next control point and the midpoint the next start, so
        // consecutive curves join without a corner.
        previousPoint.set(mx, my);
        smoothedPoint.set(x2, y2);
    }

    /**
     * Decodes a tip image and scales it into a width-by-height square centred in a transparent
     * margin of the given size; returns null when decoding fails. For brush size 35 the margin is
     * 10, giving a 55 by 55 bitmap.
     */
    private static Bitmap loadBrushTip(Resources resources, int resId, int width, int height, int margin) {
        Bitmap tip = BitmapFactory.decodeResource(resources, resId);
        if (tip == null) {
            return null;
        }
        Bitmap tipCache = Bitmap.createBitmap(width + margin * 2, height + margin * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tipCache);
        canvas.drawBitmap(tip, new Rect(0, 0, tip.getWidth(), tip.getHeight()), new Rect(margin, margin, width + margin, height + margin), null);
        // Detaches the temporary canvas from the finished tip bitmap.
        canvas.setBitmap(nullBitmap);
        if (tip == tipCache) {
            return tipCache;
        } else {
            tip.recycle();
            return tipCache;
        }
    }

    private void flushStroke() {
        // Eraser brushes composite with DST_OUT and so remove foreground pixels instead of adding
        // colour.
        if (brush.eraser) {
            flushLayer(drawingAlpha, eraserPaint, invalidRect);
        } else {
            flushLayer(drawingAlpha, brushPaint, invalidRect);
        }
        // History is committed only when redraw is not deferred.
        if (!deferRedraw) {
            commitHistory();
        }
    }

    private void drawStrokeDot(float dx, float dy, float scale) {
        // Reset to full opacity because drawBackgroundLayer leaves brushPaint at another alpha.
        brushPaint.setAlpha(255);
        if (scale == 1) {
            strokeCanvas.drawBitmap(brushBitmap, dx - brushRadius, dy - brushRadius, brushPaint);
        } else {
            // Scaling happens about the stamp centre by translating to it first and drawing the
            // bitmap centred on the origin.
            strokeCanvas.save();
            strokeCanvas.translate(dx, dy);
            strokeCanvas.scale(scale, scale);
            strokeCanvas.drawBitmap(brushBitmap, -brushRadius, -brushRadius, brushPaint);
            strokeCanvas.restore();
        }
    }

    private void updateStrokeColor(float x, float y) {
        Brush brush = this.brush;
        // coloringType 2 samples the background once at the stroke's start; a transparent sample
        // makes the whole stroke colour 0.
        if (brush.coloringType == 2 && backgroundBitmap != null) {
            int bgPixel = getBackgroundPixel(x, y);
            if (Color.alpha(bgPixel) <= 0) {
                strokeColor = 0;
            } else {
                // useFirstJitter applies jitter once per stroke here, and drawDotColor then skips
                // per-dot jitter.
                if (brush.useFirstJitter) {
                    strokeColor = jitterColor(colorizeColor(bgPixel));
                } else {
                    strokeColor = colorizeColor(bgPixel);
                }
            }
        } else {
            if (brush.useFirstJitter) {
                strokeColor = jitterColor(drawingColor);
            } else {
                strokeColor = drawingColor;
            }
        }
    }

    private void clearStrokeLayer(RectF dirty) {
        strokeCanvas.save();
        strokeCanvas.clipRect(dirty);
        // SRC with colour 0 writes transparent pixels inside the clip.
        strokeCanvas.drawColor(0, PorterDuff.Mode.SRC);
        strokeCanvas.restore();
        hasStroke = false;
    }

    /**
     * Update areas changed since last call
     */
    private void flushDirty() {
        // The union must come before invalidateRect, which rewrites dirtyRegion into view
        // coordinates.
        invalidRect.union(dirtyRegion);
        if (!deferRedraw) {
            invalidateRect(dirtyRegion);
        }
    }

    private void stampRepeated(float x, float y) {
        float[] mapped = gesture.mapPoint(x, y);
        float mx = mapped[0];
        float my = mapped[1];
        Brush brush = this.brush;
        // Each input point starts autoStrokeCount separate random walks.
        for (int i = 0; i < brush.autoStrokeCount; i++) {
            if (brush.autoStrokeDistribution > 0) {
                float rotation = (random.nextFloat() - 0.5f) * 6.2831855f;
                // Start points are scattered up to autoStrokeDistribution * size pixels away;
                // distribution 0.5 with size 40 allows up to 20 pixels.
                float distribution = random.nextFloat() * brush.autoStrokeDistribution * brush.size;
                float x1 = (float) (Math.cos(rotation) * distribution);
                float y1 = (float) (Math.sin(rotation) * distribution);
                stampAt(x1 + mx, y1 + my);
            } else {
                stampAt(mx, my);
            }
        }
    }

    /**
     * Builds one stamp in brushCanvas and draws it into the stroke layer. Order matters: colour
     * fill (SRC replaces the previous stamp), optional smudge, tip mask (DST_IN shapes both),
     * texture cut (DST_OUT), then the copy into strokeCanvas.
     */
    private void stampDot(float x, float y, float scale, float alpha) {

        float dx = x;
        float dy = y;
        Brush brush = this.brush;

        // Spread places the dot at a random angle on a circle of radius spread * size around the
        // path point.
        if (brush.spread > 0) {
            float randomAngle = random.nextFloat() * 6.2831855f;
            dx = (float)(x + Math.cos(randomAngle) * brush.spread * brush.size);
            dy = (float)(y + Math.sin(randomAngle) * brush.spread * brush.size);
        }

        drawDotColor(brush, dx, dy, alpha);
        // Smudge samples around currentPoint, which still holds the previous stamp position at
        // this point.
        if (brush.useSmudging) {
            drawBackgroundLayer(brush, currentPoint.x - brushRadius, currentPoint.y - brushRadius, alpha);
        }

        // The angle uses the undisplaced path points, so spread does not affect stamp rotation.
        float angle = computeStampAngle(brush, currentPoint.x, currentPoint.y, x, y);
        drawStamp(brush, angle, alpha);

        // Apply texture
        if (brush.textureDepth > 0) {
            drawAlphaLayer(brush, dx - brushRadius, dy - brushRadius);
        }

        drawStrokeDot(dx, dy, scale);

        // currentPoint keeps the path position, not the spread position, for the next stamp's
        // angle and smudge.
        currentPoint.set(x, y);
        // Dirty bounds use the spread position and the unscaled brush radius.
        dirtyRegion.union(dx - brushRadius, dy - brushRadius, dx + brushRadius, dy + brushRadius);
        history.markDirty(dx - brushRadius, dy - brushRadius, dx + brushRadius, dy + brushRadius);

    }

    private void stampAt(float x, float y) {
        // Random walks need a background to sample colours from; without one nothing is drawn.
        if (backgroundBitmap == null) {
            return;
        }
        Brush brush = this.brush;
        // Each walk restarts spacing state at full pressure and picks its colour at its start
        // point.
        beginStroke(x, y, 1f);
        int length = brush.autoStrokeLength;
        float radius = brush.autoStrokeStraight;
        // -1 tells pickNearestStamp there is no preferred direction yet.
        int dir = -1;
        for (int i = 0; i < length; i++) {
            // autoStrokeStraight weights the turn penalty, so larger values keep walks straighter.
            dir = pickNearestStamp((int) x, (int) y, radius, dir);
            // Each step moves by one precomputed offset of length jointPitch.
            x += offsetX[dir];
            y += offsetY[dir];
            stampAlongPath(x, y, 1);
        }
    }

    private void resetStrokeState() {
        // Pressure steps now count down and negative pressure uses smoothCurve in stampAlongPath.
        stepDelta = -1;
    }

    private static float smoothCurve(float x) {
        // 1 - cos over one turn per unit of x, giving values from 0 to 2.
        return (float)(Math.cos(x * 6.2831855f) * -1.0 + 1.0);
    }

    private static float waveCurve(float x) {
        // Sine over one turn per unit of x, giving values from -1 to 1.
        return (float)(Math.sin(x * 6.2831855f));
    }

    /**
     * Returns color distance between 0 and 3 (0 is same color, 3 is black vs white)
     */
    private static float colorDistance(int c1, int c2) {
        // Example: pure red against black gives (255 + 0 + 0) / 255 = 1; alpha is ignored.
        return (Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2)) + Math.abs(Color.blue(c1) - Color.blue(c2))) / 255.0f;
    }

    private void updateStrokeBounds() {
        // Square of side brushSize centred on the previous stamp.
        dirtyRegion.set(currentPoint.x - brushRadius, currentPoint.y - brushRadius, currentPoint.x + brushRadius, currentPoint.y + brushRadius);
    }

    /**
     * Passed to strokeHandler and refreshed by setMatrix, which stores the inverse of the matrix
     * it receives.
     */
    private Matrix inverseMatrix = new Matrix();
    /**
     * Copy of the last matrix given to setMatrix, used by mapRectToView for undo and redo.
     */
    private Matrix viewMatrix = new Matrix();
    private GestureHelper gesture = new GestureHelper(this) {
        @Override
        protected void onTransformChanged() {
            super.onTransformChanged();
            // Repaints the accumulated stroke area when the transform changes.
            invalidateRect(invalidRect);
        }
    };
    private MotionEventHandler strokeHandler = new PathMotionEventHandler(inverseMatrix) {
        /** distance travelled along the path, used to space the stamps */
        private float travelled;
        // Receives x, y and speed from nextPoint on each loop pass.
        private float[] point = new float[3];

        @Override
        protected void onDown(float x, float y) {
            // Stamp spacing restarts at the beginning of each stroke.
            travelled = 0;
            PaintBoard.this.startStroke(x, y);
        }

        @Override
        protected void onMove(float x, float y, float pressure) {
            Brush brush = PaintBoard.this.brush;
            PaintBoard.this.updateStrokeBounds();
            // The loop reads x, y and speed from point and ends when nextPoint returns false.
            while (nextPoint(travelled, point)) {
                float px = point[0];
                float py = point[1];
                float speed = point[2];
                float sizeMultiplier = 1;
                float alphaMultiplier;
                if (brush.lineEndSpeedLength > 0) {
                    // Speed relative to pressureDistance, capped at 1; pressureDistance 1 and
                    // speed 0.5 give slowness 0.5, so lineEndAlphaScale 0.2 yields alpha 0.2 + 0.5
                    // * 0.8 = 0.6.
                    float ratio = speed > PaintBoard.this.pressureDistance ? 1 : speed / PaintBoard.this.pressureDistance;
                    float slowness = 1 - ratio;
                    alphaMultiplier = brush.lineEndAlphaScale + slowness * (1 - brush.lineEndAlphaScale);
                    sizeMultiplier = brush.lineEndSizeScale + (1 - brush.lineEndSizeScale) * slowness;
                } else {
                    alphaMultiplier = 1;
                }
                // The first point, at distance 0, only advances spacing and is not stamped.
                if (travelled > 0) {
                    PaintBoard.this.stampCount++;
                    // Path points are in view coordinates and are mapped to board coordinates
                    // before stamping.
                    float[] mapped = PaintBoard.this.gesture.mapPoint(px, py);
                    PaintBoard.this.stampDot(mapped[0], mapped[1], sizeMultiplier, alphaMultiplier);
                }
                // Slower, smaller stamps sit closer together because spacing scales with the size
                // multiplier.
                travelled += PaintBoard.this.stampSpacing * sizeMultiplier;
            }
            PaintBoard.this.flushDirty();
        }

        @Override
        protected void onUp() {
            PaintBoard.this.resetStrokeState();
            PaintBoard.this.flushStroke();
        }
    };
    /**
     * Opacity of the stroke layer, 0 to 1, applied when previewing and compositing.
     */
    private float drawingAlpha = 1;
    private int drawingColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private RectF tmpRect = new RectF();
    private PointF strokeStart = new PointF();
    private PointF currentPoint = new PointF();
    private RectF boardBounds = new RectF();
    /**
     * Null whenever no background bitmap is set.
     */
    private RectF backgroundBounds;
    /** brushSize = max(brush.size, 1), brushRadius = brushSize / 2 */
    private float brushSize, brushRadius;
    /** bounds of a single brush stamp */
    private RectF brushBounds = new RectF();
    /**
     * Area changed since the last flushDirty call, in board coordinates until invalidateRect
     * converts it.
     */
    private RectF dirtyRegion = new RectF();
    /**
     * Derived by setBrush: pressureDistance is the speed at which line-end scaling ends,
     * stampSpacing the base stamp spacing in pixels.
     */
    private float pressureDistance, stampSpacing;
    /** union of the areas changed by the current stroke */
    private RectF invalidRect = new RectF();
    /**
     * Builds a single stamp.
     */
    private Canvas brushCanvas = new Canvas();
    /**
     * Holds the smudge sample.
     */
    private Canvas tempCanvas = new Canvas();
    /**
     * Draws into the board's painting.
     */
    private Canvas foregroundCanvas = new Canvas();
    /**
     * Holds the current stroke until it is composited.
     */
    private Canvas strokeCanvas = new Canvas();
    /**
     * Holds the tiled texture alpha.
     */
    private Canvas alphaCanvas = new Canvas();
    private Bitmap brushBitmap;
    private Bitmap tempBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap foregroundBitmap;
    private Bitmap strokeBitmap;
    private Bitmap alphaBitmap;
    /**
     * When true, redraws and history commits are skipped; onTouchEvent sets it false for every
     * event.
     */
    private boolean deferRedraw;
    private PointF previousPoint = new PointF();
    private PointF smoothedPoint = new PointF();
    private float strokeDistance;
    private float lastPressure;
    /**
     * totalSteps comes from brush.lineEndFadeLength; stepCount runs 0..totalSteps and moves by
     * stepDelta (1 while down, -1 after release).
     */
    private int totalSteps, stepCount, stepDelta;
    private int strokeColor;
    private Brush brush;
    /**
     * Tip masks, each brushSize plus tipOffset on every side.
     */
    private Bitmap[] brushTips;
    private int tipOffset;
    private boolean bgVisible = true;
    private Paint brushPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint stampPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint eraserPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint blendPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private UndoListener undoListener;
    private Matrix stampMatrix = new Matrix();
    private Rect tmpRectInt = new Rect();
    private PointF tmpPoint = new PointF();
    private float[] hsvBuffer = new float[3];
    private TouchListener activeTouchListener;
    private HistoryManager history;
    private Colorize colorize;
    private Random random = new Random();
    /**
     * True when any jitter amount in the brush is non-zero.
     */
    private boolean hasColorJitter;
    /**
     * True while strokeBitmap holds an uncommitted stroke.
     */
    private boolean hasStroke;
    /**
     * Per-brush step vectors of length jointPitch for the sixteen directions.
     */
    private float[] offsetX = new float[16];
    private float[] offsetY = new float[16];
    /**
     * Stamps placed since the stroke began, used by the taper.
     */
    private int stampCount;
    private TouchListener strokeListener = new TouchListener() {
        @Override
        public boolean onTouch(int action, MotionEvent event) {
            // Only handles events outside trace mode and always returns false, so it never becomes
            // the active listener.
            if (!brush.traceMode) {
                strokeHandler.handleEvent(event);
            }
            return false;
        }
    };
    /**
     * Handles trace mode only and always returns false.
     */
    private TouchListener lineListener = new TouchListener() {
        @Override
        public boolean onTouch(int action, MotionEvent event) {
            if (brush.traceMode) {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onStrokeDown(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Batched intermediate positions are replayed before the current one so fast
                    // movement is not skipped.
                    int count = event.getHistorySize();
                    for (int i = 0; i < count; i++) {
                        float x = event.getHistoricalX(i);
                        float y = event.getHistoricalY(i);
                        // Times are passed relative to the gesture's down time.
                        long eventTime = event.getHistoricalEventTime(i) - event.getDownTime();
                        onStrokeMove(x, y, eventTime);
                    }
                    onStrokeMove(event.getX(), event.getY(), event.getEventTime() - event.getDownTime());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStrokeUp(event.getX(), event.getY());
                }
            }
            return false;
        }
    };
    private TouchListener[] touchListeners;
    /**
     * Texture tiled into the alpha layer by setBitmap.
     */
    private BitmapDrawable textureDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.texture));

    /**
     * Callbacks from GestureHelper for taps, long presses, colour picking and scaling.
     */
    public interface GestureListener {
        public boolean onTap();
        public void onDrawMove(float x, float y, int color);
        public void onDrawEnd();
        public void onLongPress();
        public void onScaleStart(float scale);
        public void onScaleEnd();
        public void onScale(float scale);
    }

    public interface UndoListener {
        void onUndoAdded();
    }

    public void undo() {
        // history returns the changed area in board coordinates, or null when everything must be
        // redrawn.
        Rect dirtyRect = history.undo();
        if (dirtyRect == null) {
            invalidate();
        } else {
            invalidate(mapRectToView(dirtyRect));
        }
    }

    public void redo() {
        Rect dirtyRect = history.redo();
        if (dirtyRect == null) {
            invalidate();
        } else {
            invalidate(mapRectToView(dirtyRect));
        }
    }

    /**
     * Records the given board rectangle as one history step: pending dirty area is cleared, the
     * rectangle marked, then committed.
     */
    public void recordRect(Rect rect) {
        history.clearDirty();
        history.markDirty(rect.left, rect.top, rect.right, rect.bottom);
        history.commit();
    }

    /**
     * Converts a board rectangle to view coordinates through viewMatrix and writes the result back
     * into the argument.
     */
    private Rect mapRectToView(Rect dirtyRect) {
        tmpRect.set(dirtyRect);
        viewMatrix.mapRect(tmpRect, tmpRect);
        // Left and top are truncated and right and bottom rounded up; for example (1.6, 2.2, 10.1,
        // 12.0) becomes (1, 2, 11, 12).
        dirtyRect.set((int) tmpRect.left, (int) tmpRect.top,
                (int) Math.ceil(tmpRect.right), (int) Math.ceil(tmpRect.bottom));
        return dirtyRect;
    }

    private Rect clipRect = new Rect();
    /**
     * Frees every bitmap when the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setBitmap has supplied a live foreground.
        if (foregroundBitmap == null || foregroundBitmap.isRecycled()) {
            return;
        }

        canvas.save();
        gesture.applyTransform(canvas);

        // Read after the transform is applied, so the clip is in board coordinates.
        canvas.getClipBounds(clipRect);

        // Without a brush only the foreground is shown, without background or stroke preview.
        if (brush == null) {
            canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        } else {
            drawContent(canvas, clipRect);
        }
        canvas.restore();
    }

    /**
     * Restores colours, alpha, colorize and the pan and zoom transform; setTransform applies the
     * values without clamping them.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState saveState = (SavedState)state;
        super.onRestoreInstanceState(saveState.getSuperState());

        // used the setters to do necessary actions
        gesture.setTransform(saveState.translateX, saveState.translateY, saveState.scale);
        setDrawingColor(saveState.drawingColor);
        setDrawingBgColor(saveState.backgroundColor);
        setDrawingAlpha(saveState.drawingAlpha);
        setColorize(saveState.colorize);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.drawingColor = drawingColor;
        savedState.drawingAlpha = drawingAlpha;
        savedState.colorize= colorize;
        savedState.backgroundColor = backgroundColor;
        savedState.translateX = gesture.getTranslateX();
        savedState.translateY = gesture.getTranslateY();
        savedState.scale = gesture.getScale();
        return savedState;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int drawingColor, backgroundColor;
        float drawingAlpha, translateX, translateY, scale;
        Colorize colorize;

        SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel in) {
            super(in);
            drawingColor = in.readInt();
            drawingAlpha = in.readFloat();
            colorize = (Colorize) in.readParcelable(Colorize.class.getClassLoader());
            backgroundColor = in.readInt();
            translateX = in.readFloat();
            translateY = in.readFloat();
            scale = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(drawingColor);
            out.writeFloat(drawingAlpha);
            out.writeParcelable(colorize, flags);
            out.writeInt(backgroundColor);
            out.writeFloat(translateX);
            out.writeFloat(translateY);
            out.writeFloat(scale);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }
                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }


    /**
     * Offers each event to the listeners in order; a listener that returns true becomes active for
     * the rest of the gesture, and the stroke layer's accumulated area is cleared and redrawn.
     * Returns super's result when no brush is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        deferRedraw = false;
        if (brush == null) {
            return super.onTouchEvent(event);
        }

        int maskedAction = event.getActionMasked();
        // Every new gesture starts without an active listener.
        if (maskedAction == MotionEvent.ACTION_DOWN) {
            activeTouchListener = null;
        }
        if (activeTouchListener != null) {
            return activeTouchListener.onTouch(maskedAction, event);
        }
        for (TouchListener listener : touchListeners) {
            if (listener.onTouch(maskedAction, event)) {
                activeTouchListener = listener;
                // Cleared before invalidateRect converts invalidRect to view coordinates.
                clearStrokeLayer(invalidRect);
                invalidateRect(invalidRect);
                return true;
            }
        }
        return true;
    }

    public void setBgVisible(boolean visible) {
        this.bgVisible = visible;
        invalidate();
    }

    /**
     * Adopts the given bitmap as the foreground and draws into it directly, so it must be mutable;
     * previous layers, including the previous foreground, are recycled. Creates stroke and alpha
     * layers of the same size, fills the alpha layer with the texture and resets history with
     * RESTORE.
     */
    public void setBitmap(Bitmap bitmap) {
        releaseLayers();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        boardBounds.set(0, 0, w, h);
        foregroundBitmap = bitmap;
        foregroundCanvas.setBitmap(foregroundBitmap);
        strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokeCanvas.setBitmap(strokeBitmap);
        gesture.setSize(w, h);

        // Create alpha layer ("procedural texture")
        alphaBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        alphaCanvas.setBitmap(alphaBitmap);
        textureDrawable.setBounds(0, 0, w, h);
        textureDrawable.draw(alphaCanvas);

        history.attach(foregroundBitmap, foregroundCanvas);

        history.reset(HistoryManager.ResetType.RESTORE);
        gesture.setSize(w, h);

        invalidate();
    }

    /**
     * Derives all brush-dependent state and rebuilds the brush bitmaps. Example: size 35 gives
     * radius 17.5 and tipOffset 10; spacing 0.1 gives stampSpacing 3.5; lineEndSpeedLength 4 gives
     * pressureDistance 4 * 35 / 130, about 1.08. Sizes below 1 are raised to 1.
     */
    public void setBrush(Brush brush) {
        this.brush = brush;
        totalSteps = brush.lineEndFadeLength;
        brushSize = Math.max(brush.size, 1);
        brushRadius = brushSize / 2;
        pressureDistance = brush.lineEndSpeedLength * brushSize / 130f;
        stampSpacing = brush.spacing * brushSize;
        brushBounds.set(0, 0, brushSize, brushSize);

        // Create brush bitmap

        releaseBrushBitmaps();
        brushBitmap = Bitmap.createBitmap((int) brushSize, (int) brushSize, Bitmap.Config.ARGB_8888);
        brushCanvas.setBitmap(brushBitmap);

        tempBitmap = Bitmap.createBitmap((int) brushSize, (int) brushSize, Bitmap.Config.ARGB_8888);
        tempCanvas.setBitmap(tempBitmap);

        // Create brush masks

        brushTips = new Bitmap[brush.maskImageIds.length];
        // Margin around each tip; brush size 35 gives 10.
        tipOffset = (int) (brushSize / 3.5f);
        for (int i = 0; i < brushTips.length; i++) {
            brushTips[i] = loadBrushTip(getResources(), brush.maskImageIds[i], (int) brushSize, (int) brushSize, tipOffset);
        }

        // Pre-calculate color jitter
        if (brush.jitterHue != 0 || brush.jitterSaturation != 0 || brush.jitterBrightness != 0) {
            hasColorJitter = true;
        } else {
            hasColorJitter = false;
        }

        // Pre-calculate stamp locations
        float jointPitch = brush.autoStrokeJointPitch * brushSize < 1 ? 1 : brush.autoStrokeJointPitch * brushSize;
        // The joint pitch is at least one pixel; pitch 0.2 with brush size 20 gives 4 pixels per
        // step.
        for (int i = 0; i < 16; i++) {
            offsetX[i] = cosTable[i] * jointPitch;
            offsetY[i] = sinTable[i] * jointPitch;
        }

        // Replaces any drawing colour set earlier with the brush's default.
        setDrawingColor(brush.defaultColor);
    }

    /**
     * Recycles the previous background, then centres the new one on the board using boardBounds
     * from setBitmap; a 600 by 400 image on a 1000 by 800 board gets left 200 and top 200.
     */
    public void setDrawingBackgroundBitmap(Bitmap backgroundBitmap) {
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }
        if (backgroundBitmap != null) {
            this.backgroundBitmap = backgroundBitmap;
            backgroundBounds = new RectF();
            backgroundBounds.left = (boardBounds.width() - this.backgroundBitmap.getWidth()) / 2f;
            backgroundBounds.top = (boardBounds.height() - this.backgroundBitmap.getHeight()) / 2f;
            backgroundBounds.right = backgroundBounds.left + this.backgroundBitmap.getWidth();
            backgroundBounds.bottom = backgroundBounds.top + this.backgroundBitmap.getHeight();
        } else {
            this.backgroundBitmap = null;
            backgroundBounds = null;
        }
        invalidate();
    }

    public void setDrawingBgColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    /**
     * Clears the stroke and foreground, resets pan and zoom, then copies bitmap over the
     * foreground with SRC and resets history with REBASE, or with CLEAR when bitmap is null.
     */
    public void setDrawingForegroundBitmap(Bitmap bitmap) {

        strokeCanvas.drawColor(0, PorterDuff.Mode.SRC);
        foregroundCanvas.drawColor(0, PorterDuff.Mode.SRC);
        gesture.reset();

        if (bitmap == null) {
            history.reset(HistoryManager.ResetType.CLEAR);
        } else {
            foregroundCanvas.drawBitmap(bitmap, 0, 0, blendPaint);
            history.reset(HistoryManager.ResetType.REBASE);
        }
        invalidate();

    }

    /**
     * The brush is rebuilt only when setNormalizedSize reports a change.
     */
    public void setDrawingScaledSize(float size) {
        if (brush.setNormalizedSize(size)) {
            setBrush(brush);
        }
    }

    /**
     * Keeps a copy for undo mapping, hands the matrix to the gesture helper and stores its inverse
     * for the stroke handler.
     */
    public void setMatrix(Matrix matrix) {
        viewMatrix.set(matrix);
        gesture.setMatrix(matrix);
        matrix.invert(inverseMatrix);
        invalidate();
    }

    public void clearStroke() {
        strokeCanvas.drawColor(0, PorterDuff.Mode.SRC);
        hasStroke = false;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public Brush getBrush() {
        return brush;
    }

    public Colorize getColorize() {
        return colorize;
    }

    public float getDrawingAlpha() {
        return drawingAlpha;
    }

    public int getDrawingColor() {
        return drawingColor;
    }

    public float getDrawingScaledSize() {
        return brush.getNormalizedSize();
    }

    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }

    public HistoryManager getHistoryManager() {
        return history;
    }

    public void setAddUndoListener(UndoListener undoListener) {
        this.undoListener = undoListener;
    }

    public void setColorize(Colorize colorize) {
        this.colorize = colorize;
    }

    public void setDrawingAlpha(float drawingAlpha) {
        this.drawingAlpha = drawingAlpha;
    }

    /**
     * Takes effect at the next stroke start, where updateStrokeColor reads it.
     */
    public void setDrawingColor(int drawingColor) {
        this.drawingColor = drawingColor;
    }

    /**
     * Without a Colorize the colour passes through unchanged.
     */
    private int colorizeColor(int color) {
        if (colorize != null) {
            return colorize.colorize(color);
        } else {
            return color;
        }
    }

    /**
     * Returning true claims the rest of the gesture in onTouchEvent.
     */
    private interface TouchListener {
        public boolean onTouch(int maskedAction, MotionEvent event);
    }

    /**
     * After this, onDraw draws nothing because the foreground is null.
     */
    public void release() {
        releaseLayers();
        releaseBrushBitmaps();
        history.release();
    }

    public void setOnScaleChangedListener(GestureListener listener) {
        this.gesture.setListener(listener);
    }
    /**
     * Tracks taps, long presses and pinch zoom, and owns the board-to-view matrix with its inverse
     * for mapping points both ways.
     */
    private static class GestureHelper implements TouchListener {

        private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        private static final int tapTimeout = ViewConfiguration.getTapTimeout();
        private float downX, downY;
        private boolean drawing;
        private boolean scaling;
        private boolean tapPending, longPressed;
        /**
         * -10000 marks no known pointer position after resetTouch.
         */
        private float lastX = -10000;
        private float lastY = -10000;
        /**
         * Squared so movement can be compared without a square root.
         */
        private final int touchSlopSquared;
        private final Handler handler;
        private float[] pointBuffer = new float[2];
        private float[] mappedBuffer = new float[2];
        private final PaintBoard view;
        private Matrix matrix = new Matrix();
        private Matrix inverseMatrix = new Matrix();
        private GestureListener listener;
        private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            private float lastFocusX;
            private float lastFocusY;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Focus movement pans on every call, while zoom is applied only when the factor
                // leaves 0.99..1.01.
                float scaleFactor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                // Translation is updated from the focus movement as well as from the zoom
                boolean panned = transformState.pan(focusX - lastFocusX, focusY - lastFocusY);
                boolean scaled = false;
                boolean consumed;
                if (scaleFactor < 0.99f || scaleFactor > 1.01f) {
                    scaled = transformState.zoom(scaleFactor, focusX, focusY);
                    consumed = true;
                } else {
                    consumed = false;
                }
                if (panned || scaled) {
                    updateMatrix();
                }
                if (listener != null) {
                    listener.onScale(getScale());
                }
                view.invalidate();

                lastFocusX = focusX;
                lastFocusY = focusY;
                // Returning false for a near-1 factor lets ScaleGestureDetector keep accumulating
                // the factor until a larger change is handled.
                return consumed;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();

                // Scaling starts only while a tap is still pending or scaling is already active.
                if (!scaling && !tapPending) {
                    return false;
                }

                scaling = true;
                if (listener == null) {
                    return true;
                } else {
                    listener.onScaleStart(getScale());
                    return true;
                }
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onScaleEnd();
                }
            }
        };
        /**
         * Zoom is limited to 1 to 5 times.
         */
        private TransformState transformState = new TransformState(1, 5);

        public GestureHelper(PaintBoard view) {

            this.view = view;

            final ViewConfiguration config = ViewConfiguration.get(view.getContext());
            int touchSlop = config.getScaledTouchSlop();
            this.touchSlopSquared = touchSlop * touchSlop;
            // Message 0 fires after the tap and long-press timeouts; it always sets longPressed
            // but reports a long press only while a tap is pending.
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        longPressed = true;
                        if (listener != null && tapPending) {
                            listener.onLongPress();
                        }
                    }
                }
            };
        }

        private void resetTouch() {
            // Cancels any long press still scheduled.
            handler.removeMessages(0);
            tapPending = false;
            longPressed = false;
            lastX = lastY = -10000;
        }

        /**
         * Pan and zoom state. Translation is kept between bounds * (1 - scale) and 0, so at scale
         * 2 on a 1000 pixel wide board translateX stays within -1000..0 and at scale 1 it must be
         * 0.
         */
        private static class TransformState {
            private float translateX;
            private float translateY;
            private float scale;
            private final float minScale;
            private final float maxScale;
            private float pivotMaxX;
            private float pivotMaxY;

            public TransformState(float minScale, float maxScale) {
                this.minScale = minScale;
                this.maxScale = maxScale;
                reset();
            }

            /**
             * Returns true only when clamping leaves a different translation.
             */
            private boolean clampTranslate(float tX, float tY) {
                tX = clampTranslateX(tX);
                tY = clampTranslateY(tY);
                if (translateX == tX && translateY == tY) {
                    return false;
                } else {
                    translateX = tX;
                    translateY = tY;
                    return true;
                }
            }

            public void reset() {
                translateX = 0;
                translateY = 0;
                scale = 1;
            }

            /**
             * Applies zooming, updates translation and returns true if there was a change.
             */
            public boolean zoom(float factor, float pivotX, float pivotY) {
                // The requested scale is clamped first; an unchanged result reports no change.
                factor = clampScale(scale * factor);
                if (scale == factor) {
                    return false;
                }
                float changeFactor = factor / scale;
                this.scale = factor;
                // Keeps the pivot fixed on screen; scale 1 to 2 about pivot 100 moves translateX
                // from 0 to (0 - 100) * 2 + 100 = -100. The clamp uses the new scale because scale
                // is assigned first.
                translateX = clampTranslateX((translateX - pivotX) * changeFactor + pivotX);
                translateY = clampTranslateY((translateY - pivotY) * changeFactor + pivotY);
                return true;
            }

            public void setBounds(float width, float height) {
                pivotMaxX = width;
                pivotMaxY = height;
            }

            private float clampScale(float s) {
                return Math.max(Math.min(s, maxScale), minScale);
            }

            private float clampTranslateX(float t) {
                return Math.max(Math.min(t, 0), pivotMaxX * (1 - scale));
            }

            private float clampTranslateY(float t) {
                return Math.max(Math.min(t, 0), pivotMaxY * (1 - scale));
            }

            public boolean pan(float x, float y) {
                return clampTranslate(translateX + x, translateY + y);
            }

        }

        /**
         * Records the down point and schedules the long press on ACTION_DOWN, cancels the pending
         * tap once movement exceeds the touch slop, and reports a tap on ACTION_UP only if no long
         * press fired.
         */
        @Override
        public boolean onTouch(int maskedAction, MotionEvent event) {

            lastX = event.getX();
            lastY = event.getY();

            boolean consumed = false;
            switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                if (!drawing) {

                    downX = event.getX();
                    downY = event.getY();
                    tapPending = true;
                    scaling = false;
                    longPressed = false;

                    handler.removeMessages(0);
                    // Scheduled against the event's down time, so delivery delay does not lengthen
                    // the wait.
                    handler.sendEmptyMessageAtTime(0, event.getDownTime() + tapTimeout + longPressTimeout);

                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (drawing) {
                    if (listener != null) {
                        float[] mapped = mapPoint(lastX, lastY);
                        listener.onDrawMove(lastX, lastY, view.blendPixel((int) mapped[0], (int) mapped[1]));
                    }
                } else if (tapPending) {

                    int dx = (int) (lastX - downX);
                    int dy = (int) (lastY - downY);
                    int distanceSquared = dx * dx + dy * dy;
                    if (distanceSquared > touchSlopSquared) {
                        tapPending = false;
                        handler.removeMessages(0);
                        // Moving past the slop counts as a transform change, which repaints the
                        // stroke area.
                        onTransformChanged();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    if (listener != null) {
                        listener.onDrawEnd();
                    }
                } else {
                    if (tapPending && !longPressed) {
                        if (listener != null) {
                            consumed = listener.onTap();
                        }
                    }
                }
            }
            // The pending tap and long press live until the gesture ends.
            if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
                drawing = false;
                resetTouch();
            }
            // On lift, reset just cleared longPressed and drawing, so only the tap result is returned.
            return consumed || longPressed || drawing;
        }

        /**
         * Do not store the result
         *
         * @param x View point x
         * @param y View point y
         * @return array {canvasX, canvasY} transformed point.
         */
        public float[] mapPoint(float x, float y) {
            pointBuffer[0] = x;
            pointBuffer[1] = y;
            // Inverse mapping from view to board; the shared buffer is overwritten by the next
            // call, so callers read both values at once.
            inverseMatrix.mapPoints(mappedBuffer, pointBuffer);
            return mappedBuffer;
        }

        /**
         * Returns to identity with no pan or zoom.
         */
        public void reset() {
            transformState.reset();
            matrix.reset();
            inverseMatrix.reset();
        }

        /**
         * Directly sets the transform. Warning: Does not check bounds!
         */
        public void setTransform(float translateX, float translateY, float scale) {
            transformState.translateX = translateX;
            transformState.translateY = translateY;
            transformState.scale = scale;
            updateMatrix();
        }

        private void updateMatrix() {
            matrix.setTranslate(transformState.translateX, transformState.translateY);
            // Pre-scaling gives view = translate + scale * board; with scale 2 and translateX
            // -100, board x 100 shows at view x 100.
            matrix.preScale(transformState.scale, transformState.scale);
            // The inverse is kept in step so mapPoint matches the new transform.
            matrix.invert(inverseMatrix);
        }

        /**
         * True while a tap is pending, that is, before the finger moves past the slop.
         */
        private boolean isPressed() {
            return tapPending;
        }

        /**
         * Empty hook, overridden by PaintBoard to repaint the stroke area.
         */
        protected void onTransformChanged() {

        }

        public void applyTransform(Canvas canvas) {
            canvas.concat(matrix);
        }

        /**
         * Maps in place from board to view coordinates.
         */
        public void mapRect(RectF dirtyRect) {
            matrix.mapRect(dirtyRect);
        }

        public float getScale() {
            return transformState.scale;
        }

        public float getTranslateX() {
            return transformState.translateX;
        }

        public float getTranslateY() {
            return transformState.translateY;
        }

        /**
         * Replaces only the forward matrix; the inverse used by mapPoint stays as last computed by
         * updateMatrix or reset.
         */
        public void setMatrix(Matrix matrix) {
            this.matrix.set(matrix);
        }

        public void setListener(GestureListener listener) {
            this.listener = listener;
        }

        /**
         * Sets the translation clamp bounds to the board size.
         */
        public void setSize(int width, int height) {
            transformState.setBounds(width, height);
        }

    }
}
