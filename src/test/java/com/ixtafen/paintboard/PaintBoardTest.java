/*
 * Robolectric tests, in native graphics mode, for the paint board package. The first test draws
 * with a trace-mode brush over a white background and counts painted pixels. The second checks the
 * speed SmoothStrokeHandler reports between recorded points. The last checks that BitmapHistory's
 * byte budget restarts on each attach and that one history's reset leaves another's entries.
 */
package com.ixtafen.paintboard;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintBoardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static MotionEvent event(int action, long time, float x, float y) {
        // downTime is fixed at 0 and eventTime is the caller's, so the stroke timing depends only
        // on the given times.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    @Test
    public void aTraceBrushDrawsAlongTheBackground() {
        PaintBoard board = new PaintBoard(app, null);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        board.setBitmap(picture);
        Bitmap background = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.WHITE);
        board.setDrawingBackgroundBitmap(background);
        // The pen style's brush is turned into a trace brush making one automatic stroke of length
        // 5 over the background.
        Brush brush = Brush.loadBrushes(app, new int[]{R.style.Brush_Pen})[0];
        brush.traceMode = true;
        brush.autoStrokeCount = 1;
        brush.autoStrokeLength = 5;
        board.setBrush(brush);
        board.setDrawingColor(Color.RED);
        board.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 50, 50));
        board.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 60, 50));
        board.onTouchEvent(event(MotionEvent.ACTION_UP, 40, 60, 50));
        int painted = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // The picture starts fully transparent, so any pixel with alpha above zero was
                // painted by the stroke.
                painted += Color.alpha(picture.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(painted > 0);
    }

    @Test
    public void speedOnAnEvenlySpacedSegmentComesFromItsOwnParameter() {
        // The callbacks are left empty because only the handler's own path and timing math is
        // under test.
        SmoothStrokeHandler handler = new SmoothStrokeHandler(new Matrix()) {
            @Override
            protected void onDownPoint(float x, float y) {
            }

            @Override
            protected void onMovePoint(float x, float y, float dt) {
            }

            @Override
            protected void onFinish() {
            }
        };
        // Lengths become 5, 10, 15 at times 2.5, 5, 15, so the length curve is a straight line.
        handler.handleEvent(event(MotionEvent.ACTION_DOWN, 0, 0, 0));
        handler.handleEvent(event(MotionEvent.ACTION_MOVE, 10, 20, 0));
        handler.handleEvent(event(MotionEvent.ACTION_MOVE, 40, 20, 0));
        float[] out = new float[3];
        // Time 12.5 = 5 + 0.75 × (15 − 5), giving the parameter 0.75. getPositionAt returns true
        // because 12.5 lies inside the recorded times, and it writes the speed to out[2].
        assertTrue(handler.getPositionAt(12.5f, out));
        // Parameter 0.75: length rate 2 * 5, time rate 2 * (2.5 + 0.75 * 7.5).
        assertEquals(10f / 16.25f, out[2], 1e-4f);
    }

    private static BitmapHistory history(Bitmap picture, long maxBytes) {
        BitmapHistory history = new BitmapHistory();
        // The budget is set before attach, so it applies from the first commit.
        history.setMaxByteCount(maxBytes);
        history.attach(picture, new Canvas(picture));
        return history;
    }

    private static void commit(BitmapHistory history, int size) {
        history.clearDirty();
        // The dirty area is a size×size square at the origin. At 4 bytes per ARGB_8888 pixel, 50
        // gives 10,000 bytes and 100 gives 40,000.
        history.markDirty(0, 0, size, size);
        history.commit();
    }

    @Test
    public void historyStaysWithinItsBudgetAndToItsOwnBoard() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // One crop bigger than the whole budget is still kept.
        BitmapHistory small = history(picture, 10000);
        // This 40,000-byte crop is four times the 10,000 budget.
        commit(small, 100);
        assertFalse(small.isEmpty());

        // A new picture starts with an empty budget: one 50x50 crop (10000 bytes) fits.
        BitmapHistory history = history(picture, 15000);
        commit(history, 50);
        Bitmap next = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        history.attach(next, new Canvas(next));
        commit(history, 50);
        // Two 10,000-byte crops would total 20,000, over the 15,000 budget, so no trim happens
        // only if attach restarted the count.
        assertFalse(history.wasTrimmed());

        // Another board's reset leaves this one's entries.
        small.reset(HistoryManager.ResetType.CLEAR);
        // Undo still works and redo becomes possible, which shows this history kept its entries.
        history.undo();
        assertTrue(history.canRedo());
    }
}
