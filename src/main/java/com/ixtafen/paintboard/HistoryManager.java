package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Records painted regions of a bitmap so they can be undone and redone.
 */
public interface HistoryManager {
    void setListener(DirtyListener listener);

    /**
     * To enforce memory limit after {@link BitmapHistory#commit()}.
     * @param maxBytes The upper limit of bytes allocated by the history stack of bitmaps after committing.
     */
    void setMaxByteCount(long maxBytes);

    void commit();
    /**
     * Coordinates are in bitmap pixels. Calls add together until clearDirty.
     */
    void markDirty(float x0, float y0, float x1, float y1);
    void reset(ResetType resetType);
    void attach(Bitmap bitmap, Canvas canvas);
    /**
     * Both undo and redo return the area that was repainted.
     */
    Rect undo();
    Rect redo();
    void release();
    void clearDirty();
    boolean wasTrimmed();
    boolean canRedo();
    boolean isEmpty();

    enum ResetType {
        CLEAR,
        REBASE,
        RESTORE,
    }

    interface DirtyListener {
        void onDirtyRect(Rect rect);
    }
}
