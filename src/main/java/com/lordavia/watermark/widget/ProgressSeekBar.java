/*
 * A slider subclass that keeps its own float value, starting at 0.5, and overrides the base hooks
 * to fill the canvas grey and to draw a black circle ringed in grey. The base field g sets the
 * circle radius. setValue redraws only once the base field c is non-null.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ProgressSeekBar extends com.flask.colorpicker.slider.a {
    private Paint outlinePaint;
    private Paint thumbPaint;
    private Paint trackPaint;
    private float value = .5f;

    public ProgressSeekBar(Context context) {
        super(context);
        // Each constructor builds three separate Paint objects; their colours are set on every
        // draw rather than here.
        this.trackPaint = com.flask.colorpicker.a.b.a().a();
        this.thumbPaint = com.flask.colorpicker.a.b.a().a();
        this.outlinePaint = com.flask.colorpicker.a.b.a().a();
    }

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.trackPaint = com.flask.colorpicker.a.b.a().a();
        this.thumbPaint = com.flask.colorpicker.a.b.a().a();
        this.outlinePaint = com.flask.colorpicker.a.b.a().a();
    }

    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.trackPaint = com.flask.colorpicker.a.b.a().a();
        this.thumbPaint = com.flask.colorpicker.a.b.a().a();
        this.outlinePaint = com.flask.colorpicker.a.b.a().a();
    }

    /**
     * Only stores the value, without redrawing.
     */
    protected void a(float p_value) {
        this.value = p_value;
    }

    protected void a(Canvas p_canvas) {
        int width = p_canvas.getWidth();
        int height = p_canvas.getHeight();
        this.trackPaint.setColor(Color.GRAY);
        p_canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, this.trackPaint);
    }

    protected void a(Canvas p_canvas, float x, float y) {
        this.thumbPaint.setColor(Color.BLACK);
        this.outlinePaint.setColor(Color.GRAY);
        // The grey circle has radius g and the black one three quarters of that: with g at 20, a
        // 5-unit grey ring surrounds a 15-unit black disc.
        p_canvas.drawCircle(x, y, this.g, this.outlinePaint);
        p_canvas.drawCircle(x, y, this.g * 0.75f, this.thumbPaint);
    }

    public float getValue() {
        return this.value;
    }

    public void setValue(float p_value) {
        this.value = p_value;
        // Before c is set the value is only stored; after that the base a() runs and the view is
        // redrawn.
        if (this.c != null) {
            a();
            invalidate();
        }
    }
}
