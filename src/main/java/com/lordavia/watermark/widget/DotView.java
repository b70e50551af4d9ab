/*
 * Draws an accent-colour dot centred in the view, with a secondary-colour halo that depends on
 * state: a circle of half the view width while a touch is down, a smaller ring when the view is
 * selected, and none otherwise. onTouchEvent keeps the pressed flag and requests a redraw, and
 * onDraw reads that flag.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.watermark.R;

public class DotView extends View {
    /**
     * Radius in pixels of the accent dot drawn last; setStrokeWidth redraws with the new value.
     */
    private int strokeWidth = 15;
    private boolean pressed = false;
    private Paint paint;
    private int accentColor, secondaryColor;

    public DotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentColor = ResourcesCompat.getColor(getResources(), R.color.colorAccent, getContext().getTheme());
        secondaryColor = ResourcesCompat.getColor(getResources(), R.color.text_secondary_white, getContext().getTheme());

    }
    public int getStrokeWidth() {
        return strokeWidth;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("DotView", "onDraw:" + isPressed());
        int cx = getMeasuredWidth() / 2;
        int cy = getMeasuredHeight() / 2;

        if (pressed) { // 按下时，
            paint.setColor(secondaryColor);
            canvas.drawCircle(cx, cy, getMeasuredWidth() / 2, paint);
        } else if (isSelected()) {
            paint.setColor(secondaryColor);
            // The selected halo radius uses integer division: with the default 15 it is 15 / 2 +
            // 20 = 27.
            canvas.drawCircle(cx, cy, strokeWidth / 2 + 20, paint);
        }
        paint.setColor(accentColor);
        canvas.drawCircle(cx, cy, strokeWidth, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        // The flag is updated before the superclass handles the event, so the press and click
        // handling there still runs.
        return super.onTouchEvent(event);
    }

    public void setStrokeWidth(int strokeWidth){
        this.strokeWidth = strokeWidth;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
}
