/*
 * Maps a grayscale pixel to a color of one hue and saturation, spreading its brightness over a
 * range set by lightness. The 256 possible colors are built into a table on first use and looked
 * up by a luma computed from the pixel. Hue, saturation, lightness and alpha travel through a
 * Parcel in one fixed order.
 */
package com.ixtafen.paintboard;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class Colorize implements Parcelable {
    private float[] hsv = new float[3];
    private float hue, saturation;
    // Below 0.5 narrows the brightness range towards dark, above 0.5 towards light.
    private float lightness;
    private float alpha;

    private int colorCache[];
    private boolean cacheValid;
    /**
     * Fills the table once, and later calls only index it. E.g. lightness 0.3 gives brightness 0
     * to 0.8 and lightness 0.7 gives 0.2 to 1, with luma 0 and 255 mapping to the two ends.
     */
    private int colorAt(int luma) {
        if (!cacheValid) {
            if (colorCache == null) colorCache = new int[256];
            float h = hue;
            float s = saturation;
            hsv[0] = h;
            hsv[1] = s;
            float from, to;
            if (lightness < 0.5f) {
                from = 0;
                to = 1f * lightness + 0.5f;
            } else {
                from = 1f * (lightness - 0.5f);
                to = 1f;
            }
            float pace = to - from;
            for (int i = 0; i < 256; ++i) {
                hsv[2] = from + i * pace / 255f;
                int color = Color.HSVToColor(hsv);
                colorCache[i] = color;
            }
            cacheValid = true;
        }
        // Any alpha other than exactly 1 yields 0, a fully transparent color.
        return alpha != 1f ? 0 : colorCache[luma];
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(hue);
        dest.writeFloat(saturation);
        dest.writeFloat(lightness);
        dest.writeFloat(alpha);
    }

    public Colorize() {
    }

    private Colorize(Parcel in) {
        hue = in.readFloat();
        saturation = in.readFloat();
        lightness = in.readFloat();
        alpha = in.readFloat();
    }

    private int luma(int color) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0xff);
        // Approximates r * 0.25 + g * 0.625 + b * 0.125.
        return ((r << 1) + (g << 2) + g + b) >> 3;
    }

    public int colorize(int grayscale) {
        return colorAt(luma(grayscale));
    }

    public static final Creator<Colorize> CREATOR = new Creator<Colorize>() {
        @Override
        public Colorize createFromParcel(Parcel in) {
            return new Colorize(in);
        }

        @Override
        public Colorize[] newArray(int size) {
            return new Colorize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Colorize HSVP:" + hue + ", " + saturation + ", " + lightness + ", " + alpha;
    }
}
