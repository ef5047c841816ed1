package com.ixtafen.colorfit;

/**
 * The gesture hints that show once each: the swipe between pages and the pinch zoom.
 */
public enum GestureHelp {
    /**
     * UP_DOWN is the page-swipe hint and ZOOM the pinch hint.
     */
    UP_DOWN, ZOOM
}
