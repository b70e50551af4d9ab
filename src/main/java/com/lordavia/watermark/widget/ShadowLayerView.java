/*
 * Draws a soft black shadow around an inset rectangle and then clears the rectangle itself,
 * leaving a shadow frame around a transparent hole.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ShadowLayerView extends View {
    private Paint paint;
    private Rect rect;
    private PorterDuffXfermode clearMode;
    public ShadowLayerView(Context context) {
        super(context);
        init();
    }

    public ShadowLayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowLayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        rect = new Rect();
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // A software layer gives the view its own bitmap, so the CLEAR passes erase only this
        // view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("ShadowLayerView", "wxh=" + getWidth() + "x" + getHeight());
        paint.setXfermode(null);
        // 清除画布成透明色
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The 20-pixel inset equals the shadow radius, which keeps the blur inside the view.
        rect.set(20, 20, getWidth() - 20, getHeight() - 20);
        // Masking keeps only black's alpha byte, 0x80, giving half-transparent black.
        paint.setShadowLayer(20, 0, 0, Color.BLACK & 0x80000000);
        canvas.drawRect(rect, paint);
        paint.clearShadowLayer();

        // 再擦除中间，添加挖空效果
        paint.setXfermode(clearMode);
        canvas.drawRect(rect, paint);

    }
}
