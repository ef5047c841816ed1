/*
 * A ViewPager that ignores all touch input while disabled and can lengthen or shorten its
 * page-change scroll animation. The constructor reads the scrollFactor attribute, which defaults
 * to 1. Only when that factor differs from 1 is the pager's internal scroller replaced, by
 * reflection, with a DurationScroller that multiplies the duration of every scroll it starts.
 * setScrollDurationFactor changes that multiplier later, but has no effect on pagers built with a
 * factor of 1.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.ixtafen.common.R;

import java.lang.reflect.Field;

public class DisableViewPager extends ViewPager {
    /**
     * Stays null unless the constructor installed it, and while it is null setScrollDurationFactor
     * does nothing.
     */
    private DurationScroller scroller;

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DisableViewPager);
        float scrollFactor = a.getFloat(R.styleable.DisableViewPager_scrollFactor, 1);
        a.recycle();
        if(scrollFactor != 1) {
            initScroller();
            setScrollDurationFactor(scrollFactor);
        }
    }

    private void initScroller() {
        try {
            // The ViewPager fields mScroller and sInterpolator are looked up by name; if either lookup fails
            // the exception is swallowed, scroller stays null and scrolls keep their normal
            // duration.
            Field scrollerF = ViewPager.class.getDeclaredField("mScroller");
            scrollerF.setAccessible(true);
            Field f = ViewPager.class.getDeclaredField("sInterpolator");
            f.setAccessible(true);
            // The static interpolator is read with a null target and handed to the new scroller,
            // so the scroll curve stays the same and only the duration changes.
            scrollerF.set(this, (scroller = new DurationScroller(getContext(), (Interpolator) f.get(null))));
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Block swiping between pages while disabled
        if(!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!isEnabled()) {
            // Returning false leaves the event unconsumed, so while disabled a drag does not move
            // the pages.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollDurationFactor(float factor) {
        if(scroller != null) {
            scroller.setDurationFactor(factor);
        }
    }

    private static class DurationScroller extends Scroller {
        private float durationFactor = 1;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDurationFactor(float durationFactor) {
            this.durationFactor = durationFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, a factor of 2 turns a 250 ms scroll into 500 ms; the int cast
            // truncates, so a factor of 0.5 turns 251 ms into 125.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
}
