package com.flask.colorpicker.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Stand-in for the colour picker library's paint helper (the library is not served by any
 * registry): a() gives a builder of anti-aliased paints, a(size) the checkerboard shader drawn
 * behind see-through colours.
 */
public final class b {
    private b() {
    }

    public static Builder a() {
        return new Builder();
    }

    /**
     * A repeating checkerboard of light and mid grey squares, each size / 2 pixels wide.
     */
    public static Shader a(int size) {
        int cell = Math.max(1, size / 2);
        Bitmap bitmap = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, cell * 2, cell * 2, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, cell, cell, paint);
        canvas.drawRect(cell, cell, cell * 2, cell * 2, paint);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public static final class Builder {
        public Paint a() {
            return new Paint(Paint.ANTI_ALIAS_FLAG);
        }
    }
}
