/*
 * A ViewPager made to page vertically. Touch events have their axes swapped before the base class
 * sees them, and a page transformer cancels the horizontal slide and moves pages along Y instead.
 * Overscroll effects are turned off.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private void configure() {
        // The true argument draws pages in reverse order.
        setPageTransformer(true, new PageFadeTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private class PageFadeTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away on either side are hidden.
            if(position < -1) {
                view.setAlpha(0);
            } else if(position <= 1) {
                view.setAlpha(1);
                // Example: at position 0.5 the page shifts left by half its width, undoing the
                // pager's slide, then down by half its height.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0);
            }
        }
    }

    // Swaps the X and Y coordinates so the horizontal pager reacts to vertical swipes.
    private MotionEvent swapTouchAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Coordinates are scaled as well as swapped so the edges of a non-square view map to each
        // other; in a 100x200 view, y of 100 becomes x of 50.
        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;
        event.setLocation(swappedX, swappedY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapTouchAxes(event));
        // Swapping a second time restores the original coordinates, since the mapping undoes
        // itself, so later handlers see the real touch point.
        swapTouchAxes(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapTouchAxes(event));
    }
}
