/*
 * Robolectric tests, in native graphics mode so drawing yields real pixels, for the colouring
 * workbench on the main screen. They cover flood fill with undo and redo, pen strokes, long-press
 * colour picking, locked colour pages, the gradient shade strip, the gesture hints and dragging
 * between pages. setUp starts MainActivity with one bundled pattern. The picture tests then load a
 * synthetic outlined square into tintView together with a blank layer bitmap, and read results
 * straight from that layer's pixels. Touches are given in bitmap coordinates and mapped through
 * the view's image matrix, so they hit the intended pixel at any zoom.
 */
package com.ixtafen.colorfit;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.ew.coloring.princess.R;
import com.ixtafen.common.widget.ColorButton;
import com.ixtafen.common.widget.GradientColorStrip;


import data.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkbenchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated by setUp for every test. zoomHintShowsOnceAcrossTwoClicks replaces it with a
     * second activity.
     */
    private MainActivity main;
    /**
     * Set only by openOwnPicture; the tests that never call it leave it null.
     */
    private Bitmap layer;

    @Before
    public void setUp() {
        main = TestSupport.startMain("flower.png").get();
    }

    private void openOwnPicture() {
        // Black outline on a transparent ground, so every pixel outside the interior must stay
        // transparent after a fill.
        openOwnPicture(Color.TRANSPARENT, Color.BLACK);
    }

    /**
     * A 100x100 picture: a closed square, lines 2 px wide, from 20 to 79, on the given ground.
     */
    private void openOwnPicture(int ground, int line) {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(ground);
        // For i in 20..79 and w in 0..1, this paints rows 20-21 and 78-79 and columns 20-21 and
        // 78-79. The outline is 2 px thick and the interior runs 22..77 on both axes, exactly what
        // inside() accepts.
        for (int i = 20; i < 80; i++) {
            for (int w = 0; w < 2; w++) {
                source.setPixel(i, 20 + w, line);
                source.setPixel(i, 78 + w, line);
                source.setPixel(20 + w, i, line);
                source.setPixel(78 + w, i, line);
            }
        }
        // Starts fully transparent and the same size as the source, so pixels can be compared one
        // to one.
        layer = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        main.tintView.loadBitmap(source, layer, true);
    }

    private void touch(int action, float bitmapX, float bitmapY) {
        float[] point = {bitmapX, bitmapY};
        // mapPoints turns bitmap coordinates into view coordinates in place. For example, a matrix
        // scaling by 2 and translating by 10 moves bitmap x 50 to view x 110.
        main.tintView.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // A metaState of 0 means no modifier keys. dispatchTouchEvent sends the event through the
        // view's full touch path, not just onTouchEvent.
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        main.tintView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up are sent with no looper time between them, so this counts as a short tap and
     * never a long press.
     */
    private void tap(float bitmapX, float bitmapY) {
        touch(MotionEvent.ACTION_DOWN, bitmapX, bitmapY);
        touch(MotionEvent.ACTION_UP, bitmapX, bitmapY);
    }

    /**
     * The bounds match the drawn square's interior. x 77 is the last inside column and x 78 is
     * already outline.
     */
    private static boolean inside(int x, int y) {
        return x >= 22 && x < 78 && y >= 22 && y < 78;
    }

    /**
     * Checks all 10,000 pixels. A fill that leaks past the outline or paints the line itself
     * fails, and the message names the first wrong x,y.
     */
    private void assertInsideOnly(int insideColor) {
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                assertEquals(x + "," + y, inside(x, y) ? insideColor : Color.TRANSPARENT, layer.getPixel(x, y));
            }
        }
    }

    @Test
    public void tapFillsExactlyTheClosedRegionAndUndoRedoFollow() {
        openOwnPicture();
        main.tintView.setColor(Color.RED);

        tap(50, 50);
        assertInsideOnly(Color.RED);
        assertTrue(main.backward.isEnabled());

        // Undo must return every interior pixel to transparent, not just the tapped one.
        main.backward.performClick();
        assertInsideOnly(Color.TRANSPARENT);
        assertTrue(main.forward.isEnabled());

        main.forward.performClick();
        assertInsideOnly(Color.RED);
    }

    @Test
    public void tapJustLeftOfTheRightOutlineFillsTheRegion() {
        openOwnPicture();
        main.tintView.setColor(Color.RED);
        // x 77 is the last interior column, directly against the right outline at 78, so a fill
        // seeded on the region's edge must still cover all of it.
        tap(77, 50);
        assertInsideOnly(Color.RED);
    }

    @Test
    public void tapOnASoftLineFillsTheRegionNextToIt() {
        // a half-transparent grey line on a white ground, as anti-aliased line art has
        openOwnPicture(Color.WHITE, 0x80808080);
        main.tintView.setColor(Color.BLUE);

        // y 20.5 lies on the top outline (rows 20-21). Tapping a soft line must fill the interior
        // beside it, pixel 50,50, while the white ground outside, 5,5, stays unpainted.
        tap(50, 20.5f);
        assertEquals(Color.BLUE, layer.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, layer.getPixel(5, 5));
    }

    @Test
    public void penStrokeChangesPixelsAlongItsPath() {
        openOwnPicture();
        main.tintView.setColor(Color.GREEN);
        main.radioGroup.check(R.id.mode_draw);

        // The stroke runs along y 90, below the square's bottom edge at 79, from x 5 to 95 in
        // steps of 5. Pixel 50,90 lies on the path, while 50,50 shows draw mode does not flood
        // fill.
        touch(MotionEvent.ACTION_DOWN, 5, 90);
        for (int x = 10; x <= 95; x += 5) {
            touch(MotionEvent.ACTION_MOVE, x, 90);
        }
        touch(MotionEvent.ACTION_UP, 95, 90);

        assertNotEquals(Color.TRANSPARENT, layer.getPixel(50, 90));
        assertEquals(Color.TRANSPARENT, layer.getPixel(50, 50));
        assertTrue(main.backward.isEnabled());
    }

    @Test
    public void longPressPicksTheColourUnderTheFinger() {
        openOwnPicture();
        main.tintView.setColor(Color.RED);
        tap(50, 50);
        main.tintView.setColor(Color.BLUE);

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // settle() advances the looper 30 times by 100 ms, 3 s of virtual time, while the finger
        // stays down. That is long enough to count as a long press before the up arrives.
        TestSupport.settle();
        touch(MotionEvent.ACTION_UP, 50, 50);
        TestSupport.settle();

        assertEquals(Color.RED, main.tintView.getColor());
        // The layer is still red, so the long press only picks a colour and does not fill with
        // blue.
        assertEquals(Color.RED, layer.getPixel(50, 50));
    }

    /**
     * Entries that are not colours fall back to 0. The TypedArray is recycled because it is a
     * pooled object.
     */
    private int[] colors(int arrayId) {
        TypedArray array = app.getResources().obtainTypedArray(arrayId);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }

    /**
     * The ColorGroupLayout on the colour pager whose first swatch has this colour.
     */
    private ColorGroupLayout page(int firstColor) {
        // Searches the pager's current children, since only created pages can be found. It throws
        // AssertionError when no page's first swatch matches, for example when that page has not
        // been built.
        for (int i = 0; i < main.colorPager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) main.colorPager.getChildAt(i);
            if (((ColorButton) page.getChildAt(0).findViewById(R.id.colorButton)).getColor() == firstColor) {
                return (ColorGroupLayout) page;
            }
        }
        throw new AssertionError("no page");
    }

    @Test
    public void aLockedColourPageKeepsTheColourAndOffersItsUnlock() {
        main.showPage(true);
        TestSupport.settle();
        // Jumps to the second page without smooth scrolling and settles, so that page() can find
        // both the second and third pages among the pager's children.
        main.colorPager.setCurrentItem(1, false);
        TestSupport.settle();
        int[] second = colors(R.array.color_set2);
        int[] third = colors(R.array.color_set3);

        // The second swatch of the unlocked second set becomes the tint colour directly.
        page(second[0]).getChildAt(1).findViewById(R.id.colorButton).performClick();
        assertEquals(second[1], main.tintView.getColor());

        ColorGroupLayout locked = page(third[0]);
        assertTrue(locked.isLocked());
        assertEquals(View.VISIBLE, main.locks[1].getVisibility());
        // Tapping a swatch on the locked page leaves the earlier colour in place and shows a
        // dialog instead.
        locked.getChildAt(1).findViewById(R.id.colorButton).performClick();
        TestSupport.settle();
        assertEquals(second[1], main.tintView.getColor());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aShadePickedOnTheStripBecomesTheColour() {
        main.showPage(true);
        TestSupport.settle();
        int[] first = colors(R.array.color_set1);
        page(first[0]).getChildAt(2).findViewById(R.id.colorButton).performClick();
        // The strip's shades come from the gradient_color3 array, looked up by name at run time.
        int[] shades = colors(app.getResources().getIdentifier("gradient_color3", "array", app.getPackageName()));

        GradientColorStrip strip = main.gradientColorStrip;
        long now = SystemClock.uptimeMillis();
        // The strip's content width is split into nine equal cells, and x = padding + 7.5 cells is
        // the middle of cell index 7. For example, a content width of 360 gives 40 px cells and x
        // = padding + 300, so shades[7] is expected.
        float cell = (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) / 9f;
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, strip.getPaddingLeft() + cell * 7.5f, strip.getHeight() / 2f, 0);
        strip.dispatchTouchEvent(up);
        // The colour is checked only after a draw pass into a throwaway bitmap that follows the
        // touch.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(shades[7], main.tintView.getColor());
    }

    private void clickPattern() {
        // Clicks the image of the first visible item in the pattern list, then settles so the
        // workbench can open.
        main.recyclerView.getChildAt(0).findViewById(R.id.im).performClick();
        TestSupport.settle();
    }

    @Test
    public void firstPatternShowsTheSwipeHintUntilTapped() {
        clickPattern();
        assertTrue(main.isWorkbenchShown());
        assertEquals(View.VISIBLE, main.bottomHelpContainer.getVisibility());
        // The flag is already false while the hint is visible, so the hint is not queued again.
        assertFalse(main.showBottomHelp);

        main.bottomHelpContainer.performClick();
        assertEquals(View.GONE, main.bottomHelpContainer.getVisibility());
        // Hiding the hint also persists the UP_DOWN flag, which zoomHintShowsOnceAcrossTwoClicks
        // seeds to skip this hint.
        assertTrue(PrefsUtils.isGestureHelpShown(app, GestureHelp.UP_DOWN));
    }

    @Test
    public void zoomHintShowsOnceAcrossTwoClicks() {
        // The flag must be set before the activity is built, so the second MainActivity reads it
        // at creation and shows the zoom hint instead.
        PrefsUtils.setGestureHelpShown(app, GestureHelp.UP_DOWN, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();

        clickPattern();
        assertEquals(View.VISIBLE, main.helpContainer.getVisibility());
        assertEquals(1, main.helpGesture.getDrawable().getLevel());
        main.helpContainer.performClick();
        assertEquals(View.GONE, main.helpContainer.getVisibility());

        // Returns to the list and opens the pattern again. The hint, already dismissed once, must
        // stay gone.
        main.endlessScrollFrameLayout.revealTop();
        TestSupport.settle();
        clickPattern();
        assertEquals(View.GONE, main.helpContainer.getVisibility());
    }

    /**
     * Drags the pages from fromY to toY, holds still for a second, then lifts.
     */
    private void dragAndHold(float fromY, float toY) {
        // Calls onInterceptTouchEvent and onTouchEvent directly instead of dispatching, so no
        // child view can take the gesture.
        EndlessScrollFrameLayout pages = main.endlessScrollFrameLayout;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0);
        pages.onInterceptTouchEvent(event);
        pages.onTouchEvent(event);
        // The move to toY lands 300 ms after down, a second move at the same spot follows at 1300
        // ms, and the lift comes at 1400 ms. The last movement before the lift is therefore a
        // still second, and the release is a slow drag with no fling speed.
        long[] times = {300, 1300, 1400};
        int[] actions = {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            event = MotionEvent.obtain(down, down + times[i], actions[i], 50, toY, 0);
            pages.onTouchEvent(event);
        }
    }

    @Test
    public void aSlowDragUpPastHalfBringsThePageBelowUp() {
        int height = main.endlessScrollFrameLayout.getHeight();
        // This drag runs from 90% to 30% of the height, a move of 60%, which is past half.
        dragAndHold(height * 0.9f, height * 0.3f);
        // The page animation's first frame is laid out at once.
        assertTrue(main.workBench.getTop() > main.endlessScrollFrameLayout.bottomView.getTop());
        // settle() runs the page animation through to its end.
        TestSupport.settle();
        assertTrue(main.isWorkbenchShown());
    }

    @Test
    public void aDragWhileThePagesMoveIsIgnored() {
        // revealTop is followed at once by a drag with no settle, so the drag arrives while the
        // pages are still moving.
        main.endlessScrollFrameLayout.revealTop();
        int height = main.endlessScrollFrameLayout.getHeight();
        dragAndHold(height * 0.9f, height * 0.3f);
        TestSupport.settle();
        assertTrue(main.isWorkbenchShown());
    }
}
