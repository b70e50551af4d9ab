/*
 * Wraps a SeekBar with a label, min and max captions and a progress caption, all inflated from one
 * layout. The bar runs over integer steps 0 to 100, and progressToValue and setValue map those
 * steps linearly to and from the float range minValue to maxValue. An attached
 * OnValueChangeListener formats the progress caption on every progress change and receives the
 * value when a drag ends. The min and max captions are plain text set apart from the numeric
 * range.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.watermark.R;

public class CombineSeekBar extends RelativeLayout {
    private TextView maxView;
    private TextView minView;
    private SeekBar seekBar;
    private float minValue = 0;
    private float maxValue = 0;
    private TextView progressView;
    private TextView labelView;
    private OnValueChangeListener listener;

    public CombineSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public CombineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CombineSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Linear map from step to value: with min 10, max 30 and progress 25 it gives 20 * 25 / 100 +
     * 10 = 15.
     */
    private float progressToValue(int progress) {
        return (maxValue - minValue) * progress / 100 + minValue;
    }

    private void init(Context context, AttributeSet attrs) {
        String label = null;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CombineSeekBar);
            // Index 0 is the first attribute of the CombineSeekBar styleable; without attributes
            // the label stays null.
            label = ta.getString(0);
            ta.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.layout_seekbar, this, true);
        progressView = (TextView) findViewById(R.id.tv_progress);
        minView = (TextView) findViewById(R.id.tv_min);
        maxView = (TextView) findViewById(R.id.tv_max);
        seekBar = (SeekBar) findViewById(R.id.seek1);
        labelView = (TextView) findViewById(R.id.tv_label);
        labelView.setText(label);
        // Fixes the step count that both conversions divide by.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs for user and programmatic changes alike; without a listener the caption is
                // left unchanged.
                if (listener != null) {
                    String str = listener.formatValue(progressToValue(i));
                    progressView.setText(str);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // The value is reported once per drag, when the finger lifts, not on each
                    // step.
                    listener.onValueChanged(progressToValue(seekBar.getProgress()));
                }
            }
        });
    }


    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    public float getValue() {
        return progressToValue(seekBar.getProgress());
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setMax(float max) {
        // Changes only the mapping; the thumb stays on its step, so getValue shifts with the new
        // range.
        this.maxValue = max;

    }

    public void setMaxText(String maxValue) {
        maxView.setText(maxValue);
    }

    public void setMin(float min) {
        this.minValue = min;
    }

    public void setMinText(String minValue) {
        minView.setText(minValue);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setTitle(String value) {
        // Overwrites the progress caption; with a listener set, the next progress change replaces
        // it.
        progressView.setText(value);
    }

    public void setValue(float progress) {
        // Inverse of progressToValue, rounded to the nearest step: with min 10 and max 30, a value
        // of 15 gives 0.25 * 100 = 25. onValueChanged is not called from here.
        int pro = Math.round(((progress - minValue) / (maxValue -minValue)) * 100);
        seekBar.setProgress(pro);
        if (listener != null) {
            // The caption shows the exact value passed in, not the value of the rounded step.
            String str = listener.formatValue(progress);
            progressView.setText(str);
        }
    }

    public static interface OnValueChangeListener {
        void onValueChanged(float value);

        String formatValue(float value);
    }

}
