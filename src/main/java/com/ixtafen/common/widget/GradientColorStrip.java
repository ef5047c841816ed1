/*
 * Draws nine side-by-side cells holding shades of one base color, lets the user pick a cell by
 * tapping, and reports the picked color to registered ItemClickListeners. loadColors, also reached
 * through onItemClick, finds the given color at position p in the gradient_color palette and fills
 * the cells from the array named gradient_color plus (p+1). onDraw does both the selecting and the
 * reporting: a tap recorded by onTouchEvent, or else the stored selectedIndex, picks the outlined
 * cell, and listeners hear of it while shouldFireColorSelectEvent is set.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.Lists;

import com.ixtafen.common.ItemClickListener;
import com.ixtafen.common.R;

import java.util.ArrayList;
import java.util.List;

public class GradientColorStrip extends View implements ItemClickListener {
    private ArrayList<Integer> colors = Lists.newArrayList();
    private Paint paint = new Paint();
    private Rect cellRect = new Rect();
    private Point touchPoint = new Point();
    private int[] cellColors = new int[9];
    private List<ItemClickListener> listeners = Lists.newArrayList();
    /**
     * -1 means no cell is outlined; 4 is the centre cell, which is used as the default.
     */
    private int selectedIndex = -1;
    private boolean shouldFireColorSelectEvent;
    /**
     * While this is true, a centre-cell selection is drawn but not reported; the first draw with
     * reporting on clears it.
     */
    private boolean initialSelection = true;
    private boolean firstTime = true;

    public GradientColorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        TypedArray a = getResources().obtainTypedArray(R.array.gradient_color);
        for (int i = 0; i < a.length(); i++) {
            colors.add(a.getColor(i, 0));
        }
        a.recycle();
        // (-1, -1) lies left of every cell, so no cell counts as touched until the user lifts a
        // finger on the strip.
        touchPoint.set(-1, -1);
    }

    public void selectCenter() {
        // Clearing initialSelection lets the centre cell be reported like any other once reporting
        // is on.
        selectedIndex = 4;
        initialSelection = false;
    }

    public void reset() {
        selectedIndex = -1;
        shouldFireColorSelectEvent = false;
        touchPoint.set(-1, -1);
        invalidate();
    }

    public void loadColors(int color) {
        // Palette positions start at 0 and array names at 1, so a color at position 0 loads
        // gradient_color1.
        int selectedIndex = colors.indexOf(color) + 1;
        int gradientId = getResources().getIdentifier("gradient_color" + selectedIndex,
                "array", getContext().getPackageName());
        TypedArray a = getResources().obtainTypedArray(gradientId);
        for (int i = 0; i < a.length(); i++) {
            cellColors[i] = a.getColor(i, 0);
        }
        a.recycle();
        shouldFireColorSelectEvent = false;
        // After the first call, the centre cell becomes the default selection if none exists and
        // the next draw reports it; the first call only shows the shades.
        if (!firstTime) {
            if (this.selectedIndex < 0) {
                this.selectedIndex = 4;
            }
            shouldFireColorSelectEvent = true;
        }
        firstTime = false;
        invalidate();
    }

    public void setShouldFireColorSelectEvent(boolean shouldFireColorSelectEvent) {
        this.shouldFireColorSelectEvent = shouldFireColorSelectEvent;
    }

    @Override
    public void onItemClick(View v, int color) {
        initialSelection = true;
        loadColors(color);
    }

    public void addListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public GradientColorStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops reporting once the strip leaves the window.
        shouldFireColorSelectEvent = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each cell is one ninth of the inner width; for example, 905 px with no padding gives 100
        // px cells and leaves 5 px unfilled.
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 9;
        cellRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + cellWidth,
                getPaddingTop() + height);
        paint.setStyle(Paint.Style.FILL);
        int left = getPaddingLeft();
        int touchedIndex = -1;
        for (int i = 0; i < cellColors.length; i++) {
            cellRect.left = left;
            cellRect.right = (left += cellWidth);
            if (touchedIndex == -1 && cellRect.contains(touchPoint.x, touchPoint.y)) {
                touchedIndex = i;
            }
            paint.setColor(cellColors[i]);
            canvas.drawRect(cellRect, paint);
        }
        // A tap inside a cell takes priority over the stored selection.
        int selectedIndex = touchedIndex == -1 ? this.selectedIndex : touchedIndex;
        if (selectedIndex != -1) {
            left = getPaddingLeft() + cellWidth * selectedIndex;
            cellRect.set(left, getPaddingTop(), left + cellWidth, getPaddingTop() + height);
            // The stroke is centred on the rect edge, so insetting by three quarters of its width
            // keeps the white outline inside the cell; at density 2 the 6 px stroke gives a 4 px
            // inset.
            int selectionStrokeMargin = (int) (paint.getStrokeWidth() / 4 * 3);
            cellRect.inset(selectionStrokeMargin, selectionStrokeMargin);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cellRect, paint);
            if (shouldFireColorSelectEvent) {
                // Listeners are skipped only when initialSelection is still set and the drawn
                // selection is the centre cell.
                if (!initialSelection || selectedIndex != 4) {
                    for (ItemClickListener listener : listeners) {
                        listener.onItemClick(this, cellColors[selectedIndex]);
                    }
                }
                initialSelection = false;
            }
            this.selectedIndex = selectedIndex;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPoint.set((int) event.getX(), (int) event.getY());
            shouldFireColorSelectEvent = true;
            invalidate();
        }
        // Consuming every event, ACTION_DOWN included, is what makes the later ACTION_UP arrive
        // here.
        return true;
    }
}
