/*
 * Keeps undo and redo for painting on an attached bitmap by storing cropped copies of each
 * committed region. Callers grow a pending region with markDirty, then commit copies that region's
 * current pixels into a new entry, and clearDirty empties the region afterwards. Undo repaints the
 * top entry's area from a base snapshot, or from transparent pixels, plus every older entry that
 * overlaps it. Redo draws the stored crop back. When stored bytes pass the limit set by
 * setMaxByteCount, the oldest entries are folded into the snapshot, and wasTrimmed reports that
 * this happened.
 */
package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayDeque;

public class BitmapHistory implements HistoryManager {
    /**
     * Static, so ids stay unique across instances.
     */
    private static int nextId = 1;
    /**
     * Base image under all undo entries. It is null until trimming or a REBASE reset creates one,
     * and while it is null undo starts from transparent pixels. Its bytes are not counted in
     * byteCount.
     */
    private Bitmap snapshot;
    /**
     * Bitmap being painted; every entry's crop is taken from it.
     */
    private Bitmap target;

    /**
     * Pending region from markDirty, in target pixels. commit saves it and clearDirty empties it.
     */
    private Rect dirtyRect = new Rect();
    /**
     * Cropped after-state pixels of each entry, keyed by id. Both stacks hold only the ids.
     */
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private ArrayDeque<Integer> undoStack = new ArrayDeque<>(), redoStack = new ArrayDeque<>();
    private DirtyListener listener;
    /**
     * Sum of byteSizeOf over the entry bitmaps held in bitmaps.
     */
    private long byteCount;
    private long maxBytes;
    private boolean trimmed;
    private Rect changedRect = new Rect();
    private Paint paint = new Paint();
    private static final Rect clipRect = new Rect();
    private static final Rect tmpRect = new Rect();
    /**
     * Per id: left, top, width and height of the crop in target coordinates.
     */
    private final SparseArray<int[]> boundsById = new SparseArray<>();
    private Canvas canvas, snapshotCanvas;

    public BitmapHistory() {
        // SRC mode makes every draw replace pixels, transparent ones included, instead of blending
        // over what is already there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        snapshotCanvas = new Canvas();
    }

    @Override
    public void setListener(DirtyListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the dirty area of target into a new bitmap. Returns null if there is no target or if
     * allocation fails twice.
     */
    private Bitmap cropDirty() {
        int ntry = 0;
        if (target == null) return null;
        // Retry once after running out of memory.
        while (ntry < 2) {
            try {
                return Bitmap.createBitmap(target, dirtyRect.left, dirtyRect.top, dirtyRect.width(), dirtyRect.height());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ntry++;
            }
        }
        return null;
    }

    /**
     * Nothing is saved when no region was marked.
     */
    @Override
    public void commit() {
        if (dirtyRect.isEmpty()) {
            return;
        }
        // markDirty clamps only right and bottom, so left and top are clamped here; e.g. a brush
        // reaching x = -3 gives left 0.
        dirtyRect.left = Math.max(dirtyRect.left, 0);
        dirtyRect.top = Math.max(dirtyRect.top, 0);
        dirtyRect.right = Math.min(dirtyRect.right, target.getWidth());
        dirtyRect.bottom = Math.min(dirtyRect.bottom, target.getHeight());
        if (dirtyRect.left < 0 || dirtyRect.top < 0) {
            PaintLog.logError("invalidate dirty bounds:" + dirtyRect.toString());
            return;
        }
        // dirtyRect is left unchanged here, and the listener receives this same live Rect, which
        // later markDirty calls change.
        saveSnapshot();
        if (listener != null) {
            listener.onDirtyRect(dirtyRect);
        }
    }

    private static long byteSizeOf(Bitmap bitmap) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                bitmap.getAllocationByteCount() : bitmap.getByteCount();
    }

    private void trimToFraction(float f) {
        // Folds the oldest entries into the snapshot so that redrawing still gives the same base
        // image. Stops when the undo stack is empty, even while still over the limit.
        while (this.byteCount > this.maxBytes * f && !undoStack.isEmpty()) {
            int id = undoStack.removeFirst();
            Bitmap oldest = bitmaps.get(id);
            bitmaps.delete(id);
            int[] rect = boundsById.get(id);
            boundsById.remove(id);
            if (snapshot == null) {
                // The first folded entry creates the snapshot at full target size. Pixels outside
                // the folded crops stay transparent.
                snapshot = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
                snapshotCanvas.setBitmap(snapshot);
                PaintLog.logInfo("create baseBitmap");
            }
            // Entries are drawn oldest first with SRC, so the snapshot ends up holding the state
            // after the folded entry.
            snapshotCanvas.drawBitmap(oldest, rect[0], rect[1], paint);
            this.byteCount -= byteSizeOf(oldest);
            oldest.recycle();
        }
        // This is set even when nothing was removed.
        trimmed = true;
    }

    /**
     * A new commit drops every redo entry and frees its bitmap before cropping.
     */
    private void saveSnapshot() {
        while (!redoStack.isEmpty()) {
            int id = redoStack.pop();
            boundsById.remove(id);
            Bitmap bitmap = bitmaps.get(id);
            this.byteCount -= byteSizeOf(bitmap);
            bitmap.recycle();
            bitmaps.delete(id);
        }
        Bitmap dest = cropDirty();
        if (dest == null) {
            // On failure, memory is freed by folding entries until bytes are at most half the
            // limit, and the crop is tried once more.
            trimToFraction(0.5f);
            dest = cropDirty();
            if (dest == null) {
                PaintLog.logError("saveHistoryInner failed");
                return;
            }
        }
        this.byteCount += byteSizeOf(dest);
        // The id is not on the undo stack yet, so the trim below can never fold the entry being
        // added, although its bytes already count. E.g. with a 100 MB limit and 104 MB in total,
        // the oldest entries fold until at most 70 MB remain or only this entry is left.
        int id = nextId;
        int[] origin = new int[]{dirtyRect.left, dirtyRect.top, dest.getWidth(), dest.getHeight()};
        boundsById.put(id, origin);
        if (this.byteCount > this.maxBytes) {
            trimToFraction(0.7f);
        }
        undoStack.add(id);
        bitmaps.put(id, dest);
        // nextId advances only after a successful crop, so a failed crop leaves the id to be used
        // again.
        ++nextId;
        PaintLog.logInfo("byteCount:" + byteCount / 1024f / 1024f + " mb");
    }

    /**
     * The start is truncated and the end rounded up, so partly covered pixels are included; e.g.
     * 2.7..5.2 becomes 2..6. A target must be attached.
     */
    @Override
    public void markDirty(float x0, float y0, float x1, float y1) {
        dirtyRect.union((int) x0, (int) y0, (int) Math.ceil(x1), (int) Math.ceil(y1));
        dirtyRect.right = Math.min(dirtyRect.right, target.getWidth());
        dirtyRect.bottom = Math.min(dirtyRect.bottom, target.getHeight());
    }

    /**
     * Every reset type drops all entries. Only REBASE replaces the snapshot with a copy of the
     * current target, so undo can no longer go below the picture as it is at that moment.
     */
    @Override
    public void reset(ResetType resetType) {
        undoStack.clear();
        redoStack.clear();
        boundsById.clear();
        recycleEntries();
        if (resetType == ResetType.REBASE) {
            if (snapshot != null) {
                snapshot.recycle();
            }
            snapshot = target.copy(Bitmap.Config.ARGB_8888, true);
            snapshotCanvas.setBitmap(snapshot);
        }
        byteCount = 0;
        trimmed = false;
    }

    /**
     * Recycles the bitmaps of undo and redo entries alike and forgets them.
     */
    private void recycleEntries() {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.valueAt(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    /**
     * All entries of the previous bitmap are dropped before switching. The old snapshot belongs to
     * the previous image, so undo on the new one starts from transparent pixels.
     */
    @Override
    public void attach(Bitmap bitmap, Canvas canvas) {
        release();
        target = bitmap;
        this.canvas = canvas;
        if (snapshot != null) {
            snapshotCanvas.setBitmap(null);
            snapshot.recycle();
            snapshot = null;
        }
    }

    /**
     * Takes the most recently undone entry, draws its stored crop in place and records its area in
     * changedRect.
     */
    private void replayRedo() {
        int id = redoStack.removeLast();
        int[] bounds = boundsById.get(id);
        Bitmap bitmap = bitmaps.get(id);
        canvas.drawBitmap(bitmap, bounds[0], bounds[1], paint);
        undoStack.add(id);
        changedRect.set(bounds[0], bounds[1], bounds[0] + bitmap.getWidth(), bounds[1] + bitmap.getHeight());
    }

    /**
     * Returns the shared changedRect. With nothing to redo, it still holds the area of the
     * previous undo or redo.
     */
    @Override
    public Rect redo() {
        if (!redoStack.isEmpty()) {
            replayRedo();
        }
        return changedRect;
    }

    /**
     * Moves the newest entry to the redo stack, then rebuilds only its area. With the canvas
     * clipped to that area, it resets the area to the snapshot or clears it, then redraws oldest
     * first every remaining entry that overlaps.
     */
    private void replayUndo() {
        int id = undoStack.removeLast();
        redoStack.add(id);
        long startTime = SystemClock.elapsedRealtime();
        int[] bounds = boundsById.get(id);
        // Static scratch rects, shared by all instances, avoid an allocation on each undo.
        Rect clipRect = BitmapHistory.clipRect;
        toRect(bounds, clipRect);
        canvas.save();
        canvas.clipRect(clipRect);
        changedRect.set(clipRect);
        int drawCount = 0;
        if (snapshot == null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        } else {
            canvas.drawBitmap(snapshot, 0, 0, paint);
        }
        // ArrayDeque iterates from first to last, which is oldest to newest because entries are
        // added at the end.
        for (Integer key : undoStack) {
            bounds = boundsById.get(key);
            Rect tmp = BitmapHistory.tmpRect;
            toRect(bounds, tmp);
            // intersect changes tmp, which is only a scratch copy of the bounds.
            if (tmp.intersect(clipRect)) {
                Bitmap bitmap = bitmaps.get(key);
                canvas.drawBitmap(bitmap, bounds[0], bounds[1], paint);
                ++drawCount;
            }
        }
        canvas.restore();
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        PaintLog.logInfo(String.format("undo draw/total: %d/%d, elapseTime: %d ms", drawCount, undoStack.size(), elapsedTime));
    }

    @Override
    public Rect undo() {
        if (!undoStack.isEmpty()) {
            replayUndo();
        }
        return changedRect;
    }

    /**
     * Turns {left, top, width, height} into a Rect.
     */
    private void toRect(int[] bounds, Rect rect) {
        rect.set(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3]);
    }

    /**
     * Frees entry bitmaps and detaches target and canvas. The snapshot is kept until attach or
     * reset replaces it.
     */
    @Override
    public void release() {
        recycleEntries();
        undoStack.clear();
        redoStack.clear();
        canvas = null;
        target = null;
        boundsById.clear();
        byteCount = 0;
        PaintLog.logInfo("release");
    }

    @Override
    public void clearDirty() {
        dirtyRect.setEmpty();
    }

    /**
     * Stays true from the first trim until reset.
     */
    @Override
    public boolean wasTrimmed() {
        return trimmed;
    }

    @Override
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    @Override
    public boolean isEmpty() {
        return undoStack.isEmpty();
    }

    @Override
    public void setMaxByteCount(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
