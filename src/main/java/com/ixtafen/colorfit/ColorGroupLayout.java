/*
 * Lays out a centred horizontal row of colour swatches, one inflated item per colour, and reports
 * each tap to one listener with the button's colour and its index in the row. The selection lives
 * in the child views' selected state, so selectColor walks every child, setting the tapped one and
 * clearing the rest. The lock flag gates only the highlight, and it dims the row to 40% opacity.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ew.coloring.princess.R;
import com.ixtafen.common.widget.ColorButton;

/**
 * One page of colour swatches. Every tap reaches the listener, locked or not; only an unlocked
 * page highlights the tapped swatch.
 */
public class ColorGroupLayout extends LinearLayout {
    private OnColorSelectListener listener;
    private int pageIndex;
    private boolean locked;

    public ColorGroupLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setColors(int[] colors) {
        // Drops the previous swatches, so a second call rebuilds the row instead of appending to
        // it; an empty array leaves the row empty.
        removeAllViews();
        for (int i = 0; i < colors.length; i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_color_button, this, false);
            final ColorButton button = item.findViewById(R.id.colorButton);
            button.setColor(colors[i]);
            // A final copy, so each click handler keeps its own index and not the loop variable.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!locked) {
                        selectColor(index);
                    }
                    if (listener != null) {
                        // Reads the button's colour at tap time, so it reports whatever the button
                        // holds now.
                        listener.onColorSelected(button.getColor(), index);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public void selectColor(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).findViewById(R.id.colorButton).setSelected(i == index);
        }
    }

    public void clearSelection() {
        // No child has index -1, so every swatch is deselected.
        selectColor(-1);
    }

    public void setLock(boolean lock) {
        locked = lock;
        setAlpha(lock ? 0.4f : 1f);
    }

    public boolean isLocked() {
        return locked;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int color, int pos);
    }
}
