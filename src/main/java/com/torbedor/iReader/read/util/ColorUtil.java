package com.torbedor.iReader.read.util;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtil {
    /** The colour with its alpha multiplied by factor (0..1). */
    public static int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int applyAlpha(int color, float factor) {
        return adjustAlpha(color, factor);
    }
}
