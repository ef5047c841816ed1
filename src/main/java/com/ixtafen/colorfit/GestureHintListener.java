/*
 * Chooses which first-use gesture hint to show when an item is clicked. While the up/down swipe
 * help is still pending, it shows the bottom help banner and schedules AutoScrollRunnable. After
 * that, it shows the zoom help once. HelpDismissListener sets gestureHelpShown, which both this
 * class and AutoScrollRunnable read.
 */
package com.ixtafen.colorfit;

import android.view.View;

import com.ew.coloring.princess.R;
import com.ixtafen.common.ItemClickListener;

import data.PrefsUtils;

class GestureHintListener implements ItemClickListener {
        final MainActivity mainActivity;
        boolean gestureHelpShown;
        boolean zoomHelpShown;

        GestureHintListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
            // Only the swipe flag is loaded here. zoomHelpShown starts false and is checked
            // against preferences on the first click that needs it.
            gestureHelpShown = PrefsUtils.isGestureHelpShown(mainActivity.getApplicationContext(), GestureHelp.UP_DOWN);
        }

        @Override
        public void onItemClick(View v, int pos) {
            if (!gestureHelpShown) {
                mainActivity.bottomHelpContainer.setVisibility(View.VISIBLE);
                mainActivity.bottomHelpContainer.setOnClickListener(new HelpDismissListener(this));
                mainActivity.gestureIndicator.setSelected(true);
                mainActivity.swipeHelp.setText(R.string.swipe_up_down);
                // The 700 ms delay lets the banner appear before the demonstration scroll starts.
                mainActivity.handler.postDelayed(new AutoScrollRunnable(this), 700);
            } else {
                if (!zoomHelpShown) {
                    // Preferences are read again because ColorSelectListener may have already
                    // shown and saved the zoom help.
                    zoomHelpShown = PrefsUtils.isGestureHelpShown(v.getContext(), GestureHelp.ZOOM);
                    if (!zoomHelpShown) {
                        zoomHelpShown = true;
                        PrefsUtils.setGestureHelpShown(v.getContext(), GestureHelp.ZOOM, true);
                        mainActivity.helpContainer.setVisibility(View.VISIBLE);
                        mainActivity.helpGesture.setImageLevel(1);
                        mainActivity.helpText.setText(R.string.zoom_description);
                        mainActivity.help.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
