/*
 * Radio button that hides the platform button image and draws its own copy of the styled button
 * drawable, centred horizontally across the view and placed vertically by the view's gravity.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.lordavia.watermark.R;

public class RadioButtonCenter extends AppCompatRadioButton {
    Drawable buttonDrawable;

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the button drawable before it is replaced below.
        TypedArray cb = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);
        // Index 0 is the first attribute of the CompoundButton styleable; when it is unset the
        // drawable is null and onDraw adds nothing.
        buttonDrawable = cb.getDrawable(0);
        cb.recycle();
        setButtonDrawable(android.R.color.transparent); // 设置掉radio原来的drawable
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // set bounds to custom button
        if (buttonDrawable != null) {
            // Copies the checked and pressed state so a state-list drawable shows the matching
            // image.
            buttonDrawable.setState(getDrawableState());
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();
            int y = 0;
            // Top or any other vertical gravity keeps y at 0.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }
            int buttonWidth = buttonDrawable.getIntrinsicWidth();
            // A 24-pixel-wide drawable in a 100-pixel-wide view starts at x 38.
            int buttonLeft = (getWidth() - buttonWidth) / 2;
            buttonDrawable.setBounds(buttonLeft, y, buttonLeft + buttonWidth, y + height);
            buttonDrawable.draw(canvas);
        }
    }
}
