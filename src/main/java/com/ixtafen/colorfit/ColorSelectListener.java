/*
 * Handles a swatch tap on one color group page. It keeps a single selection across pages in the
 * shared pager adapter state and sends the chosen color to the tint view and the gradient strip.
 * The first successful pick also shows the zoom gesture help once.
 */
package com.ixtafen.colorfit;

import android.view.View;
import android.view.ViewGroup;

import data.PrefsUtils;

import com.ew.coloring.princess.R;

class ColorSelectListener implements ColorGroupLayout.OnColorSelectListener {
        final ViewGroup group;
        final int position;
        final ColorGroupLayout layout;
        final ColorGroupPagerAdapter pager;
        ColorSelectListener(ColorGroupPagerAdapter pager, ColorGroupLayout layout, int position, ViewGroup group) {
            this.pager = pager;
            this.layout = layout;
            this.position = position;
            this.group = group;
        }

        @Override
        public void onColorSelected(int color, int pos) {
            // Tapping a locked group opens the purchase dialog keyed "colorGroup"+position and
            // leaves the selection unchanged.
            if (layout.isLocked()) {
                pager.mainActivity.showPurchaseDialog(position, "colorGroup" + position);
                return;
            }

            // Pages more than one step away were probably destroyed by the pager, so the old
            // layout reference is dropped instead of cleared. For example, going from page 0 to
            // page 3 gives a distance of 3, so nothing is cleared.
            if (Math.abs(pager.currentPage - position) > 1) {
                pager.currentLayout = null;
            } else if (pager.currentLayout != null && pager.currentPage != position) {
                pager.currentLayout.clearSelection();
            }
            pager.currentLayout = layout;
            pager.currentPage = position;
            pager.selectedColor = pos;
            pager.mainActivity.tintView.setColor(color);
            pager.mainActivity.gradientColorStrip.onItemClick(layout, color);

            // The in-memory flag avoids a preferences read on every tap. Preferences are checked
            // again because GestureHintListener may have already shown the zoom help.
            if (!pager.zoomHelpShown) {
                pager.zoomHelpShown = PrefsUtils.isGestureHelpShown(group.getContext(), GestureHelp.ZOOM);
                if (!pager.zoomHelpShown) {
                    pager.zoomHelpShown = true;
                    // The flag is saved before the help is shown, so the hint appears only once
                    // even across restarts.
                    PrefsUtils.setGestureHelpShown(group.getContext(), GestureHelp.ZOOM, true);
                    pager.mainActivity.helpContainer.setVisibility(View.VISIBLE);
                    pager.mainActivity.helpGesture.setImageLevel(1);
                    pager.mainActivity.helpText.setText(R.string.zoom_description);
                    pager.mainActivity.help.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
