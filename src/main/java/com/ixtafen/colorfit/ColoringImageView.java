package com.ixtafen.colorfit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The splash picture. Once it has been laid out it tells its activity, when that activity is an
 * OnReadyListener, that it is ready.
 */
public class ColoringImageView extends AppCompatImageView {
    private boolean ready;

    public ColoringImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This fires at most once per view, after the first layout. Posting it lets the layout
        // pass end before the listener runs. If the context is not an OnReadyListener, ready stays
        // false and the check repeats on each layout.
        if (!ready && getContext() instanceof OnReadyListener) {
            ready = true;
            final OnReadyListener listener = (OnReadyListener) getContext();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }
    }

    public interface OnReadyListener {
        void onReady();
    }
}
