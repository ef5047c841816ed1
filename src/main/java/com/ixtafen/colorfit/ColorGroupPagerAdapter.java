/*
 * Supplies one ColorGroupLayout page per row of the colors array and restores the selected swatch
 * when a page is rebuilt. It also decides which pages appear locked. Selection state lives in
 * currentLayout, currentPage and selectedColor, which each page's ColorSelectListener updates.
 */
package com.ixtafen.colorfit;

import android.view.ViewGroup;

import com.ixtafen.common.widget.SimplePagerAdapter;

import data.PrefsUtils;

class ColorGroupPagerAdapter extends SimplePagerAdapter {
        final int[][] colors;
        final MainActivity mainActivity;
        ColorGroupLayout currentLayout;
        /**
         * -1000 means nothing is selected yet; it can never equal a real page index, so the check
         * in instantiateItem fails until a swatch is picked.
         */
        int selectedColor = -1000;
        int currentPage = -1000;
        boolean zoomHelpShown;

        ColorGroupPagerAdapter(MainActivity mainActivity, int[][] colors) {
            this.mainActivity = mainActivity;
            this.colors = colors;
            // The zoom-hint flag is read from preferences once here, and ColorSelectListener
            // updates it after that.
            zoomHelpShown = PrefsUtils.isGestureHelpShown(mainActivity.getApplicationContext(), GestureHelp.ZOOM);
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ColorGroupLayout layout = new ColorGroupLayout(container.getContext());
            layout.setPageIndex(position);
            layout.setColors(colors[position]);
            layout.setOnColorSelectListener(new ColorSelectListener(this, layout, position, container));
            // A rebuilt page only shows a selection if it is the page the user last picked from.
            if (position == currentPage) {
                layout.selectColor(selectedColor);
            }
            // A page is locked only if all of these hold: ads are not removed, missionLock is set,
            // the page index is 2 or higher, and the preference for the key "colorGroup"+position
            // is locked. With any other combination the page is explicitly unlocked, so a reused
            // state never leaves a stale lock.
            if (!mainActivity.adsRemoved && mainActivity.missionLock && position > 1 && PrefsUtils.isLocked(mainActivity.getApplicationContext(), "colorGroup" + position)) {
                layout.setLock(true);
            } else {
                layout.setLock(false);
            }
            container.addView(layout);
            return layout;
        }
    }
