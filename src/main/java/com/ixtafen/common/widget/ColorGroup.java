/*
 * Shows a horizontally scrolling grid of ColorButton items built from color array resources named
 * in XML, and reports each tapped color to registered listeners. setup either flattens a resource
 * listing several color arrays into one colors array, marking divider positions at set boundaries,
 * or reads a single color array. The inner adapter keeps one selected and one checked index,
 * mirrored in boolean arrays sized to colors. A tap moves the selection, a second tap on the
 * selected item moves the check mark when checkable, and each change rebinds all items.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Logger;
import util.Lists;

import com.ixtafen.common.ItemClickListener;
import com.ixtafen.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class ColorGroup extends RecyclerView {
    private Set<ItemClickListener> listeners = Lists.newSet();
    private int[] colors;
    private boolean checkable;
    private ColorAdapter adapter;

    public ColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public ColorGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {

        TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorGroup, 0, 0);

        // The row count becomes the span count of a horizontal grid, so items fill each column top
        // to bottom before the next column starts; checkable defaults to true.
        int rowCount = t.getInt(R.styleable.ColorGroup_rowCount, 1);
        checkable = t.getBoolean(R.styleable.ColorGroup_checkable, true);
        setLayoutManager(new GridLayoutManager(context, rowCount, GridLayoutManager.HORIZONTAL, false));

        // The multi-set attribute takes precedence; the single-set attribute is read only when it
        // is absent.
        int sets = t.getResourceId(R.styleable.ColorGroup_colorSetsId, -1);
        Logger.log("res id:" + sets + ", row count:" + rowCount);
        if (sets != -1) {
            // The styled attribute array is recycled here because t is reused for the resource
            // array, which is then recycled at the end of setup.
            t.recycle();
            t = getResources().obtainTypedArray(sets);
            int len = t.length();
            int[] setSizes = new int[len];
            ArrayList<Integer> tmpColor = Lists.newArrayList();
            // Each outer entry is itself a color array resource; its colors are appended in order
            // and its length kept so set boundaries can be found below.
            for (int i = 0; i < len; i++) {
                int resId = t.getResourceId(i, -1);
                TypedArray a = getResources().obtainTypedArray(resId);
                setSizes[i] = a.length();
                for (int j = 0; j < a.length(); j++) {
                    tmpColor.add(a.getColor(j, 0));
                }
                a.recycle();
            }
            colors = new int[tmpColor.size()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = tmpColor.get(i);
            }
            // the last two positions of every set except the last one show a divider
            Set<Integer> badgePos = Lists.newSet();
            // add is the start index of the current set. For set sizes 4, 3 and 5, the first pass
            // marks 3 and 2, the second marks 6 and 5 with add at 4, and the last set gets no
            // marks.
            int add = 0;
            for (int i = 0; i < len - 1; i++) {
                badgePos.add(setSizes[i] + add - 1);
                badgePos.add(setSizes[i] + add - 2);
                add += setSizes[i];
            }
            adapter = new ColorAdapter(badgePos);
        } else {
            int set = t.getResourceId(R.styleable.ColorGroup_colorSetId, -1);
            if (set != -1) {
                t.recycle();
                t = getResources().obtainTypedArray(set);
                colors = new int[t.length()];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = t.getColor(i, 0);
                }
                adapter = new ColorAdapter();
                Logger.log("length:" + colors.length);
            }
        }
        setAdapter(adapter);
        t.recycle();
    }

    public void addListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public void clearSelection(){
        adapter.clearSelection();
    }

    class ColorAdapter extends Adapter<ColorAdapter.ColorViewHolder> {
        /**
         * Each boolean array holds one flag per position for binding; selectedIndex and
         * checkedIndex let a change clear only the previous flag, with -1 meaning none.
         */
        boolean[] selectedPosition;
        boolean[] checkedPosition;
        int selectedIndex;
        int checkedIndex;
        Set<Integer> badgePositions;

        public ColorAdapter() {
            selectedPosition = new boolean[colors.length];
            checkedPosition = new boolean[colors.length];
            selectedIndex = -1;
            checkedIndex = -1;
        }

        public void clearSelection() {
            checkedIndex = -1;
            selectedIndex = -1;
            Arrays.fill(selectedPosition, false);
            Arrays.fill(checkedPosition, false);
            notifyDataSetChanged();
        }

        /**
         * Used for multi-set groups; the other constructor leaves badgePositions null, so binding
         * then leaves divider visibility as inflated.
         */
        public ColorAdapter(Set<Integer> badgePositions) {
            this();
            this.badgePositions = badgePositions;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_button, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, final int position) {
            // Every bind resets selection, check visibility, color and click handler, since
            // recycled holders carry state from other positions.
            holder.colorButton.setSelected(selectedPosition[position]);
            holder.check.setVisibility(checkedPosition[position] ? VISIBLE : GONE);
            holder.colorButton.setColor(colors[position]);
            holder.colorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // previous is read before this click changes anything, so it tells whether the
                    // same item was tapped twice in a row.
                    int previous = selectedIndex;
                    if (previous >= 0) {
                        selectedPosition[previous] = false;
                    }
                    // a second click on the selected color marks it as checked
                    if (previous == position && getColorGroup().checkable) {
                        if (checkedIndex >= 0) {
                            checkedPosition[checkedIndex] = false;
                        }
                        checkedPosition[position] = true;
                        checkedIndex = position;
                    }
                    // Listeners get the tapped color before the selection flags are updated, and
                    // they are called on every tap, including the one that sets the check.
                    for (ItemClickListener l : listeners) {
                        l.onItemClick(ColorGroup.this, ((ColorButton) v).getColor());
                    }
                    selectedPosition[position] = true;
                    selectedIndex = position;
                    // A full refresh rebinds the old and new positions so their selected and check
                    // states redraw.
                    notifyDataSetChanged();
                }
            });
            if (badgePositions != null) {
                holder.divider.setVisibility(badgePositions.contains(position) ? VISIBLE : GONE);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        class ColorViewHolder extends ViewHolder {
            ColorButton colorButton;
            View divider;
            View check;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorButton = (ColorButton) itemView.findViewById(R.id.colorButton);
                divider = itemView.findViewById(R.id.divider);
                check = itemView.findViewById(R.id.check);
            }
        }


        /**
         * Gives the click handler access to the group's checkable flag.
         */
        final ColorGroup getColorGroup() {
            return ColorGroup.this;
        }

    }
}
