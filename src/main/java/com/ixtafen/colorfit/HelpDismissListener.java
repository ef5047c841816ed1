/*
 * Hides the swipe help banner when tapped and records in memory and in preferences that the
 * up/down help was seen, which stops later hint scrolls.
 */
package com.ixtafen.colorfit;

import android.view.View;

import data.PrefsUtils;

class HelpDismissListener implements View.OnClickListener {
        final GestureHintListener hint;

        @Override
        public void onClick(View v) {
            hint.mainActivity.bottomHelpContainer.setVisibility(View.GONE);
            hint.gestureHelpShown = true;
            PrefsUtils.setGestureHelpShown(hint.mainActivity.getApplicationContext(), GestureHelp.UP_DOWN, true);
        }

        HelpDismissListener(GestureHintListener hint) {
            this.hint = hint;
        }
    }
