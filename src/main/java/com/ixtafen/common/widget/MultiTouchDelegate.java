package com.ixtafen.common.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One TouchDelegate that hands each touch to the first of several delegates that takes it.
 */
public class MultiTouchDelegate extends TouchDelegate {
    private final List<TouchDelegate> delegates = new ArrayList<>();

    public MultiTouchDelegate(View view) {
        // The base bounds are never consulted because onTouchEvent is overridden, so routing is
        // left to the added delegates.
        super(new Rect(), view);
    }

    public void addDelegate(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delegates are tried in the order they were added, and the first to return true wins.
        // With none added, nothing is handled.
        for (TouchDelegate delegate : delegates) {
            // Each delegate sees the event in the parent's coordinates, as the parent gave it.
            float x = event.getX();
            float y = event.getY();
            boolean handled = delegate.onTouchEvent(event);
            event.setLocation(x, y);
            if (handled) {
                return true;
            }
        }
        return false;
    }
}
