/*
 * Vertical two-page pager: the user drags or flings between a pair of child views, and the pair
 * swaps roles after each page turn, so paging never runs out. onFinishInflate takes the first two
 * children as topView and bottomView. onLayout places only bottomView, while the touch and
 * animation code position both pages from the shared offset field. onInterceptTouchEvent claims a
 * vertical gesture once it passes the slop, and onTouchEvent then drags the pages. On release it
 * animates a page turn, snaps back, or swaps at once if the drag already covered a full page.
 */
package com.ixtafen.colorfit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import ixtafen.util.Interpolators;
import util.Logger;

public class EndlessScrollFrameLayout extends FrameLayout {
    Scroller scroller;
    /**
     * Five times the system's scaled slop, so short vertical wobbles still go to the child views.
     */
    float touchSlop;
    float touchStartY;
    View topView, bottomView;
    /**
     * Vertical displacement of bottomView from its rest position in pixels; a negative value means
     * it moved up. It is shared by the drag, page and hint code, and each animation starts from
     * its current value.
     */
    float offset;
    float maxFlingVelocity, minFlingVelocity;
    /**
     * True while the current drag has reached a full page height. It is reset on every release.
     */
    boolean pastThreshold;
    VelocityTracker velocityTracker;

    public EndlessScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop() * 5;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
        setWillNotDraw(false);
    }

    /**
     * Animates offset to end and lays out both pages on each frame. isToTop and end decide which
     * side topView sits on: it goes below bottomView for an upward page turn (true, -height) and
     * for a snap-back after an upward drag (false, 0), and above it otherwise. When end is
     * non-zero the two views swap on completion and offset returns to 0, so the newly shown page
     * becomes bottomView at rest.
     */
    public void animateOffset(boolean isToTop, float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                bottomView.layout(0, (int) offset, getWidth(), (int) (getHeight() + offset));
                if (isToTop && end != 0 || (!isToTop && end == 0)) {
                    topView.layout(0, bottomView.getBottom(), getWidth(), bottomView.getBottom()
                            + getHeight());
                } else {
                    topView.layout(0, bottomView.getTop() - getHeight(), getWidth(),
                            bottomView.getTop());
                }
            }
        });
        animator.setInterpolator(Interpolators.EASE_OUT_EXPO);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != 0) {
                    View tmp = topView;
                    topView = bottomView;
                    bottomView = tmp;
                    offset = 0;
                }
                setEnabled(true);
            }
        });
        // Disabling before start makes onTouchEvent swallow touches until onAnimationEnd enables
        // the layout again.
        setEnabled(false);
        animator.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs two children: topView and bottomView are used without null checks in the touch and
        // animation code.
        topView = getChildAt(0);
        bottomView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Both down and up reset the start point, so an up event never counts as past the slop.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            touchStartY = ev.getY();
        else if (ev.getAction() == MotionEvent.ACTION_UP)
            touchStartY = ev.getY();
        if (Math.abs(ev.getY() - touchStartY) > touchSlop)
            intercept = true;
        // When intercepting, the start is moved to the current y. This makes onTouchEvent's offset
        // begin at zero at the takeover point instead of jumping by the slop distance.
        if (intercept)
            touchStartY = ev.getY();
        // The tracker is created here on demand and onTouchEvent keeps feeding it. onTouchEvent
        // recycles it on release, and the next gesture creates a new one here.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Until both children are known, FrameLayout lays out as usual. After that only bottomView
        // is placed, at offset 0 filling the layout, and topView keeps whatever position the drag
        // or animation code gave it last.
        if (bottomView == null)
            super.onLayout(changed, left, top, right, bottom);
        else
            bottomView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A page animation disables the layout until it ends.
        if (!isEnabled())
            return true;
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag distance from the touch start; negative means the finger moved up.
                offset = event.getY() - touchStartY;
                float offsetSign = Math.signum(offset);
                // Clamped to one page. For example, with height 1000 a drag of -1300 becomes
                // -1000, and pastThreshold is set.
                pastThreshold = Math.abs(offset) >= getHeight();
                if (pastThreshold) {
                    offset = offsetSign * getHeight();
                }
                bottomView.layout(0, (int) offset, getWidth(), (int) (getHeight() + offset));
                // While dragging up, topView trails below bottomView; while dragging down, it sits
                // above.
                if (offset < 0) {
                    topView.layout(0, bottomView.getBottom(), getWidth(), bottomView.getBottom() +
                            getHeight());
                } else {
                    topView.layout(0, bottomView.getTop() - getHeight(), getWidth(),
                            bottomView.getTop());
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second and capped at the system maximum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float vecY = velocityTracker.getYVelocity();
                // Below fling speed the drag's own direction counts.
                boolean isFlingUp = Math.abs(vecY) > minFlingVelocity ? vecY < 0 : offset < 0;
                Logger.info("vecY " + vecY + " " + minFlingVelocity);
                // Released here; the next gesture's intercept call creates a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                if (!pastThreshold) {
                    // The view pages over on a fast enough fling or a drag beyond half a page.
                    // With height 1000, a slow 600 px drag pages over and a slow 400 px drag snaps
                    // back.
                    if (Math.abs(vecY) > minFlingVelocity ||
                            Math.abs(offset) > getHeight() / 2) {
                        if (isFlingUp) {
                            revealBottom();
                        } else {
                            revealTop();
                        }
                    } else {
                        // Snap-back: the offset returns to 0 with topView kept on the side it was
                        // dragged in from.
                        if (isFlingUp) {
                            animateOffset(false, 0);
                        } else {
                            animateOffset(true, 0);
                        }
                    }
                } else {
                    // A full-page drag already shows topView in bottomView's place, so the roles
                    // swap right away with no animation.
                    View tmp = topView;
                    topView = bottomView;
                    bottomView = tmp;
                    offset = 0;
                }
                pastThreshold = false;
                break;


        }
        return true;
    }

    /**
     * Drags the pages a quarter of the height up, hinting that they can be swiped.
     */
    public void startHintScroll() {
        animateHint(-getHeight() / 4f);
    }

    /**
     * Brings the pages back from the hint drag.
     */
    public void stopHintScroll() {
        animateHint(0);
    }

    /**
     * Unlike animateOffset, this keeps topView below, never swaps the views and leaves the layout
     * enabled. A touch during the hint therefore starts from the offset the hint has reached.
     */
    private void animateHint(float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                bottomView.layout(0, (int) offset, getWidth(), (int) (getHeight() + offset));
                topView.layout(0, bottomView.getBottom(), getWidth(), bottomView.getBottom() + getHeight());
            }
        });
        animator.setInterpolator(Interpolators.EASE_OUT_EXPO);
        animator.start();
    }

    /**
     * Slides bottomView down one full height with topView coming in from above, then swaps the
     * two.
     */
    public void revealTop() {
        animateOffset(false, getHeight());
    }

    /**
     * Slides bottomView up one full height with topView coming in from below, then swaps the two.
     */
    public void revealBottom() {
        animateOffset(true, -getHeight());
    }


}
