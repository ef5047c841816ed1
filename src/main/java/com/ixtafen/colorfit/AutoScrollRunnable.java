/*
 * Briefly scrolls the endless scroll layout as a swipe hint, unless the up/down gesture help has
 * already been dismissed.
 */
package com.ixtafen.colorfit;

class AutoScrollRunnable implements Runnable {
        final GestureHintListener hint;
        boolean started = false;

        // Runs twice: starts the hint scroll, then stops it one second later.
        @Override
        public void run() {
            if (!hint.gestureHelpShown) {
                if (!started) {
                    hint.mainActivity.endlessScrollFrameLayout.startHintScroll();
                    // The same runnable is posted again, so the second run, one second later,
                    // takes the else branch and stops the scroll.
                    hint.mainActivity.handler.postDelayed(this, 1000);
                    started = true;
                } else {
                    hint.mainActivity.endlessScrollFrameLayout.stopHintScroll();
                    hint.mainActivity.showBottomHelp = false;
                }
            }
        }

        AutoScrollRunnable(GestureHintListener hint) {
            this.hint = hint;
        }
    }
