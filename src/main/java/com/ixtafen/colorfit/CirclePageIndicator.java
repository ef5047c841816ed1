/*
 * Draws one dot per page of an attached ViewPager, filling the selected page's dot in white and
 * outlining the others in light grey. setViewPager records the current item and registers a page
 * listener that updates it and redraws. onDraw reads the page count from the pager's adapter on
 * every pass, so nothing is drawn until a pager with an adapter is attached.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // The radius is a quarter of the height, so each dot spans half the height. Centres are
        // four radii apart, which leaves a gap of two radii. Example: height 40 gives radius 10
        // and step 40.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Centres the row. Example: width 200 with three pages spans 80 between the outer centres,
        // so the dots sit at 60, 100 and 140. With zero pages the loop draws nothing.
        float left = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == current ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
