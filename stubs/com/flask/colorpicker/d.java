package com.flask.colorpicker;

import android.graphics.Color;

/**
 * Stand-in for the colour picker library's colour maths (the library is not served by any
 * registry).
 */
public final class d {
    private d() {
    }

    /**
     * The lightness of a colour from 0 (black) to 1 (white): the mean of its largest and smallest
     * channel, as in the HSL model.
     */
    public static float b(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return (max + min) / 2f / 255f;
    }
}
