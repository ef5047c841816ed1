package com.ixtafen.common.widget;

import android.graphics.Matrix;

/**
 * Shared types of the zoomable views.
 */
public class MatrixHelper {
    /**
     * TouchImageView passes its live matrix; copy it to keep a value.
     */
    public interface MatrixListener {
        /**
         * The image matrix has changed; allowInterrupt is true when a gesture changed it.
         */
        void onMatrixChanged(Matrix matrix, boolean allowInterrupt);
    }
}
