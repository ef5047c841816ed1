package ixtafen.util;

import android.animation.TimeInterpolator;

public class Interpolators {
    /**
     * Fast start that slows to a stop: 1 - 2^(-10t), ending exactly at 1.
     */
    public static final TimeInterpolator EASE_OUT_EXPO = new TimeInterpolator() {
        @Override
        public float getInterpolation(float t) {
            // At t = 1 the formula gives 1 - 2^-10, about 0.999, so 1 is returned outright to end
            // exactly there.
            return t >= 1f ? 1f : (float) (1 - Math.pow(2, -10 * t));
        }
    };
}
