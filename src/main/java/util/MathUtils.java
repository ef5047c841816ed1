package util;

public class MathUtils {
    /**
     * Linear interpolation: x0 maps to y0 and x1 to y1; x outside x0..x1 extrapolates.
     */
    public static double interpolate(double x, double x0, double x1, double y0, double y1) {
        // Equal x0 and x1 divide by zero, giving infinity or NaN. Example: x = 5 over 0..10 onto
        // 0..100 gives 50.
        return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
    }
}
