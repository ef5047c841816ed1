/*
 * Stretches each child's touch area to the full height of this layout while keeping the child's
 * visible horizontal extent, by putting one TouchDelegate per child into a MultiTouchDelegate. The
 * delegates are built once, the first time the window gains focus while no touch delegate is set,
 * so later layout changes do not move them.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.widget.RelativeLayout;

import util.Logger;

public class EaseTouchRelativeLayout extends RelativeLayout {
    public EaseTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && this.getTouchDelegate() == null) {
            Rect childRect = new Rect();
            int[] layoutLocation = new int[2];
            getLocationInWindow(layoutLocation);
            MultiTouchDelegate multiTouchDelegate = new MultiTouchDelegate(this);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getGlobalVisibleRect(childRect);
                // Subtracting this layout's position in the window turns the child's visible rect
                // into this layout's own coordinates.
                childRect.offset(-layoutLocation[0], -layoutLocation[1]);
                childRect.top = 0;
                childRect.bottom = getHeight();
                // childRect is reused on every pass, so each delegate gets its own copy.
                multiTouchDelegate.addDelegate(new TouchDelegate(new Rect(childRect), getChildAt(i)));
                Logger.log("index :" + i + " " + childRect);
            }
            setTouchDelegate(multiTouchDelegate);
        }
    }

    public EaseTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
