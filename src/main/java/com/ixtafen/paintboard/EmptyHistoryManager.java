/*
 * A history that records nothing. Every mutating call does nothing, undo and redo return null, and
 * it always reports nothing to undo, nothing to redo and no trimming.
 */
package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class EmptyHistoryManager implements HistoryManager {
    @Override
    public void commit() {

    }

    @Override
    public void markDirty(float x0, float y0, float x1, float y1) {

    }

    @Override
    public void reset(final ResetType resetType) {

    }

    @Override
    public void attach(Bitmap bitmap, Canvas canvas) {

    }

    /**
     * Callers receive null instead of a changed area, so they need to handle null when this
     * history is in use.
     */
    @Override
    public Rect undo() {
        return null;
    }

    @Override
    public Rect redo() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void clearDirty() {

    }

    @Override
    public boolean wasTrimmed() {
        return false;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void setMaxByteCount(long maxByteCount) {

    }

    @Override
    public void setListener(DirtyListener listener) {

    }
}
