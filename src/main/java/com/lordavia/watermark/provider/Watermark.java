package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.UUID;

/**
 * The base watermark. Each instance gets a random uuid. TextMark uses the width as its maximum
 * width, while UriMark and TileMark use the width and height as their target size.
 */
public abstract class Watermark {
    protected String uuid;
    protected float x = 0.f;
    protected float y = 0.f;
    protected int width = 0;
    protected int height = 0;
    protected int type; // 0 文字，1 图片地址，2 平铺，3 位图
    private boolean interactive = false;
    private boolean enabled = true;
    private boolean visible = true;
    protected Bitmap bitmap;

    public Watermark() {
        uuid = UUID.randomUUID().toString();
    }

    /**
     * Copies only the width, height, x and y fields. Subclasses copy the rest, and the
     * new copy gets a fresh uuid.
     */
    public Watermark(Watermark source) {
        this();
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        setX(source.getX());
        setY(source.getY());
    }

    /**
     * 按具体类型复制水印
     *
     * @param source 源Watermark
     * @return 新的Watermark对象，未知类型返回null
     */
    public static Watermark copyOf(Watermark source) {
        if (source instanceof TextMark) {
            return new TextMark((TextMark) source);
        } else if (source instanceof BitmapMark) {
            return new BitmapMark((BitmapMark) source);
        } else if (source instanceof UriMark) {
            return new UriMark((UriMark) source);
        } else if (source instanceof TileMark) {
            return new TileMark((TileMark) source);
        } else {
            return null;
        }
    }

    public String getCacheKey() {
        return Integer.toString(hashCode());
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public abstract void draw(Context context);

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public String getUuid() {
        return uuid;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * After this call getBitmap returns null until draw runs again. Callers must not use a bitmap
     * obtained before the call.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            this.bitmap = null;
        }
    }

    public boolean isInteractive() {
        return interactive;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
