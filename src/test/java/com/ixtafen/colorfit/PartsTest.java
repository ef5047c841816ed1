/*
 * Checks that an AnimatorBaseDrawable keeps animating after a stop and restart, that the custom
 * button and text view take their text size in pixels, and that the paging frame lays its bottom
 * page inside its own bounds.
 */
package com.ixtafen.colorfit;

import android.animation.ValueAnimator;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.ew.coloring.princess.R;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own views and drawables, outside any screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Smallest subclass for testing the base's animator handling: it draws nothing and counts
     * animation updates in redraws.
     */
    static class Pulse extends AnimatorBaseDrawable {
        int redraws;

        @Override
        public void drawContent(Canvas canvas, Paint paint) {
        }

        @Override
        public ArrayList<ValueAnimator> createAnimators() {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            // At 1000 ms the animation is still running after each 100 ms idle below.
            animator.setDuration(1000);
            addUpdateListener(animator, animation -> redraws++);
            ArrayList<ValueAnimator> animators = new ArrayList<>();
            animators.add(animator);
            return animators;
        }
    }

    @Test
    public void aRestartedDrawableRedrawsAgain() {
        Pulse pulse = new Pulse();
        assertFalse(pulse.isRunning());
        pulse.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pulse.stop();
        // The count before restarting; it must grow once the drawable is started again.
        int redraws = pulse.redraws;
        pulse.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(pulse.redraws > redraws);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void customTextTakesTheDimensionInPixels() {
        // At hdpi the dimension comes back in pixels, 1.5 times its dp value, and both views must
        // use that number as is, without scaling it again.
        float size = app.getResources().getDimension(R.dimen.content_text_size);
        assertEquals(size, new CustomButton(app, null).getTextSize(), 0.01f);
        assertEquals(size, new CustomTextView(app, null).getTextSize(), 0.01f);
    }

    @Test
    public void pagesBelowAHeaderFillTheLayoutFromItsOwnTop() {
        EndlessScrollFrameLayout pages = new EndlessScrollFrameLayout(app, null);
        pages.addView(new View(app));
        pages.addView(new View(app));
        // Called by hand because the layout is built in code, not inflated.
        pages.onFinishInflate();
        FrameLayout parent = new FrameLayout(app);
        parent.setPadding(0, 100, 0, 0);
        parent.addView(pages);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 600);
        assertEquals(0, pages.bottomView.getTop());
        // The parent's 100 px top padding leaves 500 of its 600 px; the bottom page spans 0 to 500
        // measured from the layout's own top, not the parent's.
        assertEquals(500, pages.bottomView.getBottom());
    }
}
