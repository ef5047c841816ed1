/*
 * Abstract base for a drawable whose drawing is driven by value animators. Subclasses supply the
 * animators and paint the content, and this class starts and stops them. The first start calls
 * createAnimators once and caches the list. Each start attaches the redraw listeners registered
 * through addUpdateListener and starts every animator, and stop removes those listeners and ends
 * the started ones. Bounds changes are copied into the protected bounds field for drawContent to
 * read, and all drawing uses one shared Paint whose colour setColor changes.
 */
package com.ixtafen.colorfit;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AnimatorBaseDrawable extends Drawable implements Animatable {
    /**
     * Shared zero-size rectangle so bounds is non-null before the first bounds change;
     * setBoundsValues replaces it with a new Rect rather than writing into it.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();

    private ArrayList<ValueAnimator> animators;
    /**
     * Kept apart from a null check so createAnimators runs at most once, even when it returns
     * null.
     */
    private boolean animatorsCreated;

    /**
     * Looked up per animator in startAnimators; an animator with no entry starts without a
     * listener.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();

    private int alpha = 255;
    private Paint paint;
    protected Rect bounds = EMPTY_BOUNDS;

    @Override
    public void draw(Canvas canvas) {
        // Hands the shared Paint to the subclass, so a colour set through setColor applies to its
        // drawing.
        drawContent(canvas, paint);
    }

    public abstract void drawContent(Canvas canvas, Paint paint);

    /**
     * Called only on the first start; later starts and stops reuse the list it returns.
     */
    public abstract ArrayList<ValueAnimator> createAnimators();

    /**
     * Registers the redraw listener for an animator made in createAnimators; start adds it each
     * time, after stop has stripped it.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    private void ensureAnimators() {
        if (!animatorsCreated) {
            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    /**
     * Requires a non-null list, which start checks first; returns the first animator's started
     * state, and false for an empty list.
     */
    private boolean isAnyAnimatorStarted() {
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            // The listener is added again on every start because stopAnimators removes all update
            // listeners; adding it before start means the first update already reaches it.
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    // Listeners are stripped before end, so the final update that end sends does
                    // not reach them; only started animators are ended.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

  /* Animatable */

    @Override
    public boolean isRunning() {
        // Reflects only the first animator; an empty or missing list returns false.
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }
        return false;
    }

    public AnimatorBaseDrawable() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        applyBounds(bounds);
    }

    @Override
    public void start() {
        ensureAnimators();

        // createAnimators may return null; start then does nothing, and because animatorsCreated
        // is already set it never asks again.
        if(animators == null)
            return;

        // A second start while the first animator is started is ignored, which avoids restarting
        // it and adding the listeners twice.
        if (!isAnyAnimatorStarted()) {
            startAnimators();
            // Asks the host to redraw so the first animated frame is drawn.
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        // The cached list is kept, so the next start reuses the same animators.
        stopAnimators();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setBoundsValues(int left, int top, int right, int bottom) {
        // A fresh Rect on each call keeps the shared EMPTY_BOUNDS from ever being written.
        bounds = new Rect(left, top, right, bottom);
    }

    public void applyBounds(Rect bounds) {
        setBoundsValues(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
