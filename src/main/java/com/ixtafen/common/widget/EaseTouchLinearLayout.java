/*
 * Widens each child's tap target to an equal slice of the layout. On every size change it cuts the
 * layout into one band per child along its orientation and adds to a MultiTouchDelegate a
 * TouchDelegate that sends touches in band i to child i. The bands follow child index, not the
 * children's real bounds, and are rebuilt only when the size changes.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.widget.LinearLayout;

public class EaseTouchLinearLayout extends LinearLayout{
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //统一设置子项的点击区域
        MultiTouchDelegate multiTouchDelegate = new MultiTouchDelegate(this);
        Rect itemRect;
        if (getOrientation() == VERTICAL) {
            // Each child gets an equal share of the height, for example 300 px over 4 children
            // gives 75 px each; with no children no band is made.
            int itemHeight = h / Math.max(1, getChildCount());
            itemRect = new Rect(0, 0, w, itemHeight);
            for (int i = 0; i < getChildCount(); i++) {
                if (i > 0) {
                    itemRect.offset(0, itemHeight);
                }
                // The moving rect is copied so that each delegate keeps its own band.
                multiTouchDelegate.addDelegate(new TouchDelegate(new Rect(itemRect), getChildAt(i)));
            }
        } else {
            // Integer division leaves w % count pixels at the right end outside every band; for
            // example, 100 px over 3 children gives 33 px bands and 1 px uncovered.
            int itemWidth = w / Math.max(1, getChildCount());
            itemRect = new Rect(0, 0, itemWidth, h);
            for (int i = 0; i < getChildCount(); i++) {
                if (i > 0) {
                    itemRect.offset(itemWidth, 0);
                }
                multiTouchDelegate.addDelegate(new TouchDelegate(new Rect(itemRect), getChildAt(i)));
            }
        }
        setTouchDelegate(multiTouchDelegate);
    }

    public EaseTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
