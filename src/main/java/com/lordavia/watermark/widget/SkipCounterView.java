/*
 * Draws a circular countdown: a black disc, a white arc that sweeps clockwise from the top as time
 * passes, and in the centre the whole seconds left or, below one second, a skip label. run loops
 * in 100 ms steps, lowering remaining and posting a redraw each time, and calls the timeout
 * listener if running is still true when the loop ends. onMeasure fits both labels before onDraw
 * relies on their sizes and bounds. setDuration also resets the remaining time, so calling it
 * mid-count restarts the count.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.watermark.R;

import java.util.ArrayList;
import java.util.List;

public class SkipCounterView extends View implements Runnable {
    /**
     * Index 0 holds the skip text and index 1 the digit "9", whose bounds place every seconds
     * number.
     */
    private List<Label> labels = null;
    private OnTimeOutListener onTimeOutListener;
    private long duration = 9000;
    private long remaining = 9000;
    private boolean running = false;
    private RectF arcBounds = new RectF();
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circlePaint;
    private TextPaint textPaint;

    public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4f);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        arcPaint.setColor(Color.WHITE);
        circlePaint.setColor(Color.BLACK);

        labels = new ArrayList<>();
        labels.add(new Label(getContext().getString(R.string._skip)));
        labels.add(new Label("9"));

        // In the layout editor the count starts at zero, so the preview shows the full arc and the
        // skip label.
        if (isInEditMode()) {
            remaining = 0;
        }
    }

    /**
     * Insets by 2 on each side, half the 4-unit stroke width, so the stroke, which is centred on
     * the arc, stays inside the view.
     */
    private void updateBounds(int width, int height) {
        arcBounds.left = 2;
        arcBounds.right = width - 2;
        arcBounds.top = 2;
        arcBounds.bottom = height - 2;
    }

    /**
     * Scales an over-wide label down in proportion: text 90 wide at size 60 with a width of 60
     * becomes size 60 * 60 / 90 = 40. The size and bounds stay on the label for onDraw.
     */
    private void fitText(int width, int textSize, Label label) {
        float currentSize = textSize;
        textPaint.setTextSize(currentSize);

        textPaint.getTextBounds(label.text, 0, label.text.length(), label.textBounds);

        if (label.textBounds.width() > width) {
            currentSize = width * currentSize / label.textBounds.width();
            textPaint.setTextSize(currentSize);
            textPaint.getTextBounds(label.text, 0, label.text.length(), label.textBounds);
        }
        label.textSize = currentSize;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int xCenter = getWidth() / 2;
        int yCenter = getHeight() / 2;

        // The elapsed share of a full turn: with duration 9000 and remaining 6000, 3000 / 9000 *
        // 360 gives 120 degrees, drawn from 270, the top.
        float angle = (duration - remaining) / (float) duration * 360;

        canvas.drawCircle(xCenter, yCenter, xCenter, circlePaint);
        canvas.drawArc(arcBounds, 270, angle, false, arcPaint);

        // At 1000 ms or more the digit label gives the size and bounds for remaining / 1000, so
        // 6000 shows "6"; below that the skip label is drawn.
        Label label = labels.get(remaining >= 1000 ? 1 : 0);
        textPaint.setTextSize(label.textSize);
        // Subtracting half the bounds and their left and top offsets centres the text box, not its
        // baseline origin, on the view centre.
        canvas.drawText(remaining < 1000 ? label.text : Long.toString(remaining / 1000), xCenter - label.textBounds.width() / 2 - label.textBounds.left, yCenter - label.textBounds.height() / 2 - label.textBounds.top, textPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultSize = 90;
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth;
        if (specModeWidth == MeasureSpec.EXACTLY) {
            measuredWidth = specSizeWidth;
        } else if (specModeWidth == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(defaultSize, specSizeWidth);
        } else {
            measuredWidth = defaultSize;
        }

        int measuredHeight;
        if (specModeHeight == MeasureSpec.EXACTLY) {
            measuredHeight = specSizeHeight;
        } else if (specModeHeight == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(defaultSize, specSizeHeight);
        } else {
            measuredHeight = defaultSize;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

        // Dividing first makes 90 give 60 and 100 give 66; the height target also serves as the
        // starting text size.
        int targetWidth = measuredWidth / 3 * 2;
        int targetHeight = measuredHeight / 3 * 2;

        for (Label label : labels) {
            fitText(targetWidth, targetHeight, label);
        }

        updateBounds(measuredWidth, measuredHeight);
    }

    /**
     * Blocks with Thread.sleep and redraws through postInvalidate, so it is built to run off the
     * UI thread. An interrupt ends the loop early, and since running is still true the listener
     * fires as it would at timeout.
     */
    public void run() {
        running = true;
        try {
            while (running && remaining > 0) {
                postInvalidate();
                remaining -= 100;
                Thread.sleep(100);
            }
        } catch (InterruptedException ignore) {
        }
        if (onTimeOutListener != null && running) {
            onTimeOutListener.onTimeOut();
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.remaining = this.duration;
    }

    public void setOnTimeOutListener(OnTimeOutListener onTimeOutListener) {
        this.onTimeOutListener = onTimeOutListener;
    }

    public interface OnTimeOutListener {
        void onTimeOut();
    }

    private final class Label {
        String text;
        Rect textBounds;
        float textSize;

        Label(String text) {
            this.text = text;
            this.textBounds = new Rect();
        }
    }
}
