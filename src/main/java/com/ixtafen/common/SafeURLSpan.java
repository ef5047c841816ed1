package com.ixtafen.common;

import android.content.ActivityNotFoundException;
import android.text.style.URLSpan;
import android.view.View;

import util.Logger;

/**
 * A link whose click does nothing, instead of crashing, when no app handles its URL.
 */
public class SafeURLSpan extends URLSpan {
    public SafeURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // Without this catch, a URL that no installed app can open would throw from the click.
        try {
            super.onClick(widget);
        } catch (ActivityNotFoundException e) {
            Logger.logError("no handler for " + getURL());
        }
    }
}
