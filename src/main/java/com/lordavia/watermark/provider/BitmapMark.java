/*
 * Wraps an existing Bitmap as a non-interactive watermark of type 3; because draw does nothing,
 * the bitmap given to a constructor or copied from a source is all it ever shows.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * description: Bitmap 水印
 */
public class BitmapMark extends Watermark {

    public BitmapMark(Bitmap bitmap) {
        this();
        this.bitmap = bitmap;
    }

    public BitmapMark() {
        super();
        setInteractive(false);
        type = 3;
    }

    public BitmapMark(BitmapMark source) {
        super(source);
        setInteractive(false);
        type = 3;
        if (source.getBitmap() != null) {
            this.bitmap = Bitmap.createBitmap(source.getBitmap());
        }
    }

    @Override
    public void draw(Context context) {
    }
}
