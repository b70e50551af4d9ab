/*
 * Holds a Path together with the int width and height it was built for, a separately set float
 * bounding box, and an optional Bitmap. The no-argument constructor leaves the path and bitmap
 * null and every size and bound zero, so callers set what they need afterwards.
 */
package com.lordavia.watermark.provider;

import android.graphics.Bitmap;
import android.graphics.Path;

public class PathShape {

    private Path path;
    private int width;
    private int height;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private Bitmap bitmap;

    public PathShape() {

    }

    public PathShape(Path path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public Path getPath() {
        return path;
    }

    /**
     * The bounds are stored as given; they are not derived from, or checked against, the path,
     * width or height.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
