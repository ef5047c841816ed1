package com.ixtafen.colorfit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the main screen. The percent layout it was built on is not served, so it is a plain
 * RelativeLayout.
 */
public class InterceptPercentRelativeLayout extends RelativeLayout {
    /**
     * This only passes the attributes on; it adds nothing to RelativeLayout.
     */
    public InterceptPercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
