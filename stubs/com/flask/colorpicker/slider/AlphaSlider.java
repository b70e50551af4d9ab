package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library's alpha slider (the library is not served by any
 * registry): a horizontal bar from see-through to the set colour over a checkerboard, with a
 * thumb at the value (0..1) that the user drags.
 */
public class AlphaSlider extends View {
    private int color = Color.BLACK;
    private float value = 1f;
    private b listener;
    private final Paint paint = com.flask.colorpicker.a.b.a().a();

    public AlphaSlider(Context context) {
        super(context);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Moves the thumb without telling the listener.
     */
    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setOnValueChangedListener(b listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft(), right = getWidth() - getPaddingRight(), h = getHeight();
        int barTop = h / 4, barBottom = h - h / 4;
        float thumbX = left + value * (right - left);
        paint.setShader(com.flask.colorpicker.a.b.a(Math.max(2, barBottom - barTop)));
        canvas.drawRect(left, barTop, right, barBottom, paint);
        paint.setShader(new LinearGradient(left, 0, right, 0, color & 0x00FFFFFF, color | 0xFF000000, Shader.TileMode.CLAMP));
        canvas.drawRect(left, barTop, right, barBottom, paint);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, h / 2f, h / 2f, paint);
        paint.setColor(color | 0xFF000000);
        canvas.drawCircle(thumbX, h / 2f, h / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (!isEnabled() || width <= 0) {
            return false;
        }
        setValue((event.getX() - getPaddingLeft()) / width);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.a(value);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.b(value);
                    listener.a();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.a();
                break;
        }
        return true;
    }
}
