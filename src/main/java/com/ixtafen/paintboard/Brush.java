/*
 * Holds the settings of one paint brush, read from the app's brush styles. ensureLoaded builds the
 * shared brush array once from brushStyleIds and records each brush's starting size as a 0 to 1
 * value, which getDefaultSize later returns. Size is kept in absolute units between minSize and
 * maxSize. A linear mapping converts it to and from the 0 to 1 scale.
 */
package com.ixtafen.paintboard;

import android.content.Context;
import android.content.res.TypedArray;

public class Brush {
    /**
     * The order here fixes each brush's index and the order returned by getBrushes.
     */
    private static int[] brushStyleIds = new int[] {
            R.style.Brush_Pencil,
            R.style.Brush_Pen,
            R.style.Brush_Pastel,
            R.style.Brush_Fluo,
            R.style.Brush_WaterColor,
            R.style.Brush_Knife,
            R.style.Brush_Eraser,
    };

    /**
     * readAttributes checks these in order to collect the mask images.
     */
    private static int[] maskAttrIds = new int[] {
            R.styleable.Brush_maskImageArray0,
            R.styleable.Brush_maskImageArray1,
            R.styleable.Brush_maskImageArray2,
            R.styleable.Brush_maskImageArray3,
            R.styleable.Brush_maskImageArray4,
            R.styleable.Brush_maskImageArray5,
            R.styleable.Brush_maskImageArray6,
            R.styleable.Brush_maskImageArray7,
            R.styleable.Brush_maskImageArray9,
    };

    /**
     * Position of this brush's style in the array passed to loadBrushes.
     */
    public final int index;

    public int[] maskImageIds;
    public String name;
    public float maxSize;
    public float minSize;
    public float size;
    public float angle;
    public boolean useFlowingAngle;
    public float angleJitter;
    public boolean traceMode;
    public int lineTaperStartLength;
    public int lineTaperFadeLength;
    public int autoStrokeCount;
    public int autoStrokeLength;
    public float autoStrokeDistribution;
    public float autoStrokeJointPitch;
    public float autoStrokeStraight;
    public boolean useSmudging;
    public boolean useFirstJitter;
    public float jitterHue;
    public float jitterBrightness;
    public float jitterSaturation;
    public boolean eraser;

    public float textureDepth;
    public float spread;
    public float spacing;
    public int defaultColor;
    public float lineEndAlphaScale;
    public int lineEndFadeLength;
    public float lineEndSpeedLength;
    public float lineEndSizeScale;
    public float colorPatchAlpha;
    public float smudgingPatchAlpha;
    public int previewResId;
    public int iconId;
    public int coloringType;
    public Brush(int index) {
        this.index = index;
    }
    /**
     * Shared cache built by ensureLoaded. brushSizes[i] is the starting normalized size of
     * brushes[i].
     */
    private static Brush[] brushes;
    private static float[] brushSizes;

    /**
     * Loads only on the first call. Later calls, even with another Context, return the cached
     * brushes.
     */
    public static final void ensureLoaded(Context ctx) {
        if (brushes == null) {
            brushes = loadBrushes(ctx, brushStyleIds);
            brushSizes = new float[brushes.length];
            for (int i = 0; i < brushSizes.length; i++) {
                brushSizes[i] = brushes[i].getNormalizedSize();
                PaintLog.logInfo("init size:" + brushSizes[i] + " " + brushes[i].getNormalizedSize());
            }
        }
    }

    public static Brush[] getBrushes(Context ctx) {
        ensureLoaded(ctx);
        return brushes;
    }
    /**
     * Returns the brush built from the last style in brushStyleIds.
     */
    public static Brush getLastBrush(Context ctx) {
        ensureLoaded(ctx);
        return brushes[brushes.length - 1];
    }
    /**
     * Matches by identity among the cached brushes, so ensureLoaded must have run and the brush
     * must come from that array. Any other brush, such as one from a separate loadBrushes call,
     * makes it throw.
     */
    public static float getDefaultSize(Brush brush) {
        for (int i = 0; i < brushes.length; ++i) {
            if (brushes[i] == brush) {
                return brushSizes[i];
            }
        }
        throw new RuntimeException();
    }

    /**
     * Builds a fresh Brush for each style without touching the cache. Each TypedArray is recycled
     * after reading.
     */
    public static Brush[] loadBrushes(Context ctx, int[] brushStyleIds) {
        int n = brushStyleIds.length;
        Brush[] result = new Brush[n];
        for (int i = 0; i < n; ++i) {
            Brush brush = new Brush(i);
            TypedArray a = ctx.obtainStyledAttributes(brushStyleIds[i], R.styleable.Brush);
            brush.readAttributes(a);
            a.recycle();
            result[i] = brush;
        }
        return result;
    }

    /**
     * Missing attributes fall back to the defaults given here, mostly 0 or false; autoStrokeLength
     * defaults to 1. Dimensions come back in pixels for the current display.
     */
    private void readAttributes(TypedArray a) {
        angle = a.getFloat(R.styleable.Brush_angle, 0);
        angleJitter = a.getFloat(R.styleable.Brush_angleJitter, 0);
        autoStrokeCount = a.getInt(R.styleable.Brush_autoStrokeCount, 0);
        autoStrokeDistribution = a.getFloat(R.styleable.Brush_autoStrokeDistribution, 0);
        autoStrokeJointPitch = a.getFloat(R.styleable.Brush_autoStrokeJointPitch, 0);
        autoStrokeLength = a.getInt(R.styleable.Brush_autoStrokeLength, 1);
        autoStrokeStraight = a.getFloat(R.styleable.Brush_autoStrokeStraight, 0);
        colorPatchAlpha = a.getFloat(R.styleable.Brush_colorPatchAlpha, 0);
        coloringType = a.getInt(R.styleable.Brush_coloringType, 0);
        iconId = a.getResourceId(R.styleable.Brush_iconId, 0);
        eraser = a.getBoolean(R.styleable.Brush_isEraser, false);
        jitterBrightness = a.getFloat(R.styleable.Brush_jitterBrightness, 0);
        jitterHue = a.getFloat(R.styleable.Brush_jitterHue, 0);
        jitterSaturation = a.getFloat(R.styleable.Brush_jitterSaturation, 0);
        lineEndAlphaScale = a.getFloat(R.styleable.Brush_lineEndAlphaScale, 0);
        lineEndFadeLength = a.getInt(R.styleable.Brush_lineEndFadeLength, 0);
        lineEndSizeScale = a.getFloat(R.styleable.Brush_lineEndSizeScale, 0);
        lineEndSpeedLength = a.getFloat(R.styleable.Brush_lineEndSpeedLength, 0);
        lineTaperFadeLength = a.getInt(R.styleable.Brush_lineTaperFadeLength, 0);
        lineTaperStartLength = a.getInt(R.styleable.Brush_lineTaperStartLength, 0);
        int len = 0;
        // Counts masks only up to the first unset slot; e.g. with slots 0 and 1 set and slot 2
        // unset there are two masks, whatever later slots hold.
        for (; len < maskAttrIds.length && a.getResourceId(maskAttrIds[len], 0) != 0; ++len);
        maskImageIds = new int[len];
        for (int i = 0; i < maskImageIds.length; ++i) {
            maskImageIds[i] = a.getResourceId(maskAttrIds[i], 0);
        }
        maxSize = a.getDimension(R.styleable.Brush_maxSize, 0);
        minSize = a.getDimension(R.styleable.Brush_minSize, 0);
        name = a.getString(R.styleable.Brush_name);
        previewResId = a.getResourceId(R.styleable.Brush_preview, 0);
        size = a.getDimension(R.styleable.Brush_size, 0);
        smudgingPatchAlpha = a.getFloat(R.styleable.Brush_smudgingPatchAlpha, 0);
        spacing = a.getFloat(R.styleable.Brush_spacing, 0);
        spread = a.getFloat(R.styleable.Brush_spread, 0);
        textureDepth = a.getFloat(R.styleable.Brush_textureDepth, 0);
        traceMode = a.getBoolean(R.styleable.Brush_traceMode, false);
        useFirstJitter = a.getBoolean(R.styleable.Brush_useFirstJitter, false);
        useFlowingAngle = a.getBoolean(R.styleable.Brush_useFlowingAngle, false);
        useSmudging = a.getBoolean(R.styleable.Brush_useSmudging, false);
        defaultColor = a.getColor(R.styleable.Brush_defaultColor, 0);
    }

    /**
     * @param val Between 0 and 1.
     * @return True if absolute size changed.
     */
    public boolean setNormalizedSize(float val) {
        // Out-of-range values are clamped first; e.g. with minSize 2 and maxSize 10, a val of 1.4
        // becomes 1 and size becomes 10.
        if (val < 0) val = 0;
        else if (val > 1) val = 1;
        float newSize = toAbsoluteSize(val);
        if (size != newSize) {
            size = newSize;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Brush " + angle + ", " + angleJitter + ", " + autoStrokeCount + ", " + name
                + ", " + eraser + ", " + maskImageIds.length + ", " + (maskImageIds.length == 1 ? maskImageIds[0] : maskImageIds[0] + "/" + maskImageIds[1]);
    }

    /**
     * @return How close the current absolute size is to max size.
     * Between 0 and 1.
     */
    public float getNormalizedSize() {
        // Inverse of toAbsoluteSize; e.g. size 6 with range 2 to 10 gives 0.5.
        return (size - minSize) / (maxSize - minSize);
    }

    /**
     * Linear map from 0..1 onto minSize..maxSize. Values outside 0..1 are not clamped here.
     */
    public float toAbsoluteSize(float val) {
        return minSize + val * (maxSize - minSize);
    }
}
