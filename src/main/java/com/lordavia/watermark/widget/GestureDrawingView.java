/*
 * Records finger strokes as PathShape objects, draws them, and can export the drawn area as a
 * cropped bitmap. onTouchEvent routes DOWN, MOVE and UP to handlers that start a path, extend it
 * with smoothed curves and finish it, while a running bounding box in view coordinates grows with
 * each accepted point. undo and redo move shapes between strokes and redoStack and reset the box
 * from the shape that becomes last; every finished touch clears redoStack. setBitmap replaces
 * everything with one bitmap shape, and getBitmap renders the view, crops it to getGestureRect and
 * pads the result.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.watermark.utils.LogUtils;
import com.lordavia.watermark.provider.PathShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GestureDrawingView extends View {
    /**
     * Shapes taken off by undo, the most recent last; emptied whenever a touch ends or setBitmap
     * runs.
     */
    private List<PathShape> redoStack;
    private List<PathShape> strokes;
    private Paint paint;
    private PathShape currentStroke;
    /**
     * Bounding box of the strokes in view coordinates; a zero left/right pair or a zero top/bottom
     * pair is read as no box yet.
     */
    private float boundLeft, boundTop, boundRight, boundBottom;
    private int strokeColor;
    private int strokeWidth;
    private float lastX, lastY;
    private OnDrawingChangeListener drawingListener;
    /**
     * Whether the current touch moved far enough to draw; a touch without such a move leaves no
     * stroke.
     */
    private boolean moved;

    public GestureDrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        redoStack = new ArrayList<>();
        strokes = new ArrayList<>();
        strokeColor = 0xffff0000;
        strokeWidth = 2;
        moved = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 当PathShape的Rect过小时，进行填充
     */
    private Bitmap padToMinSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 如果小了，直接创建一个最小的bitmap;
        int minSize = 50;
        int gap = 5;
        // Each side is raised to at least 50 and then gets 5 pixels on both sides: a 30 x 80 image
        // becomes 60 x 90 and is drawn centred at (15, 5).
        int paddedWidth = width < minSize ? minSize : width;
        paddedWidth += 2 * gap;
        int paddedHeight = height < minSize ? minSize : height;
        paddedHeight += 2 * gap;
        Bitmap padded = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        canvas.drawBitmap(bitmap, (paddedWidth - bitmap.getWidth()) / 2, (paddedHeight - bitmap.getHeight()) / 2, null);
        return padded;
    }

    private boolean onTouchDown(MotionEvent event){
        moved = false;
        lastX = event.getX();
        lastY = event.getY();
        Path path = new Path();
        path.moveTo(lastX, lastY);
        // An empty box restarts at the touch point; otherwise the box keeps covering earlier
        // strokes and grows to include this point.
        if (boundLeft == 0 && boundRight == 0 || boundTop == 0 && boundBottom == 0) {
            boundLeft = lastX;
            boundRight = lastX;
            boundBottom = lastY;
            boundTop = lastY;
        } else
            updateBound();
        // The current colour and width are stored in the shape, so later setter calls affect only
        // new strokes.
        PathShape stroke = new PathShape(path, strokeColor, strokeWidth);
        strokes.add(stroke);
        currentStroke = stroke;

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        return true;
    }

    private boolean onTouchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final float previousX = lastX;
        final float previousY = lastY;
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);
        // Moves under 4 pixels on both axes are ignored and lastX/lastY stay put, so small steps
        // add up until one passes the threshold.
        if (dx >= 4 || dy >= 4) {
            moved = true;
            // The previous point becomes the control point and the midpoint the end point, which
            // smooths the line between touch samples.
            currentStroke.getPath().quadTo(previousX, previousY, (x + previousX) / 2, (y + previousY) / 2);
            lastX = x;
            lastY = y;
            updateBound();
            invalidate();

        }
        return true;
    }

    private boolean onTouchUp(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        currentStroke.getPath().moveTo(x, y);
        // Each finished stroke stores the box as it stands now, covering all strokes since the box
        // was last emptied; setBound later restores from it.
        currentStroke.setBounds(boundLeft, boundTop, boundRight, boundBottom);
        LogUtils.logDebug("GestureDrawingView", String.format(Locale.getDefault(), "%d - setRect,left:%f,top:%f,right:%f,bottom:%f", strokes.size(), boundLeft, boundTop, boundRight, boundBottom));

        // A tap with no qualifying move drops the stroke that onTouchDown added.
        if (!moved) {
            if (strokes.size() > 0){
                currentStroke = null;
                strokes.remove(strokes.size() - 1);
            }
            invalidate();
        }
        // Any finished touch ends the redo history, even a dropped tap.
        redoStack.clear();
        if (drawingListener != null){
            drawingListener.onStrokesChanged(strokes.size(), redoStack.size());
        }
        return true;
    }
    private void updateBound(){
        // Widens the box to include the last accepted point.
        boundLeft = Math.min(lastX, boundLeft);
        boundTop = Math.min(lastY, boundTop);
        boundRight = Math.max(lastX, boundRight);
        boundBottom = Math.max(lastY, boundBottom);
    }

    /**
     * 恢复rect到stroke的状态
     */
    private void setBound(PathShape stroke) {
        // Null means no strokes remain, so the box returns to the all-zero empty state that
        // onTouchDown checks for.
        if (stroke == null) {
            boundLeft = 0;
            boundTop = 0;
            boundRight = 0;
            boundBottom = 0;
        } else {
            boundLeft = stroke.getLeft();
            boundTop = stroke.getTop();
            boundRight = stroke.getRight();
            boundBottom = stroke.getBottom();
        }
        LogUtils.logDebug("GestureDrawingView", String.format(Locale.getDefault(), "setBound,left:%f,top:%f,right:%f,bottom:%f", boundLeft, boundTop, boundRight, boundBottom));
    }

    public void redo() {
        if (redoStack.size() > 0) {
            PathShape stroke = redoStack.remove(redoStack.size() - 1);
            strokes.add(stroke);
            currentStroke = stroke;
            // The restored stroke is now last, so the box returns to the one stored when that
            // stroke was finished.
            setBound(strokes.size() > 0 ? strokes.get(strokes.size() - 1) : null);
           if (drawingListener != null){
                drawingListener.onStrokesChanged(strokes.size(), redoStack.size());
            }
            invalidate();
        }
    }


    public void undo() {
        if (strokes.size() > 0) {
            PathShape stroke = strokes.remove(strokes.size() - 1);
            redoStack.add(stroke);
            currentStroke = stroke;
            // The box falls back to the one stored with the stroke now on top, or to empty when
            // none is left.
            setBound(strokes.size() > 0 ? strokes.get(strokes.size() - 1) : null);
            if (drawingListener != null){
                drawingListener.onStrokesChanged(strokes.size(), redoStack.size());
            }
            invalidate();
        }
    }

    public boolean hasContent(){
        // True for more than one shape or for a single drawn stroke; a single shape holding a
        // bitmap from setBitmap does not count.
        return strokes.size() > 1 || strokes.size() == 1 && strokes.get(0).getBitmap() == null;
    }
    public Bitmap getBitmap() {
        Bitmap bitmap;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // An unmeasured view yields null.
        if (width == 0 || height == 0) {
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Draws all shapes at full view size first; the crop below works on this image.
            draw(canvas);
            RectF rectF = getGestureRect();
            // If neither side exceeds the current stroke width, the full-view image is returned
            // without cropping or padding.
            if (rectF.width() > strokeWidth || rectF.height() > strokeWidth){ // 当绘制的图形有一条边大于笔宽度，才切出来
                // Sides are rounded to nearest: a width of 100.6 gives 101.
                int w = (int) (rectF.width() + 0.5);
                int h = (int) (rectF.height() + 0.5);
                Bitmap cropped = Bitmap.createBitmap(bitmap, (int) rectF.left, (int) rectF.top, w, h);
                bitmap = padToMinSize(cropped);
            }
        }
        return bitmap;
    }

    /**
     * 获取手势所在的矩形
     */
    public RectF getGestureRect(){
        // The rect follows the strokes as they are each time it is asked.
        int halfStrokeWidth = strokeWidth / 2;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The clamping writes back into the bound fields, so this call also changes the stored
        // box.
        if (boundLeft < 0)
            boundLeft = 0;
        if (boundTop < 0)
            boundTop = 0;
        if (boundRight > width)
            boundRight = width;
        if (boundBottom > height)
            boundBottom = height;
        /*
        得到手势bitmap的坐标，因为估值的时候，是按中间点中进行的，而不是左上角，
        所以坐标，要外延一个笔宽的一般。如果到边了，不再外延
         */
        float left = boundLeft > halfStrokeWidth ? boundLeft - halfStrokeWidth : boundLeft;
        // With the default width 2 the margin is 1: a bound of 10 moves to 9, while one of 0.5
        // stays put.
        float top = boundTop > halfStrokeWidth ? boundTop - halfStrokeWidth : boundTop;
        float right = boundRight < width - halfStrokeWidth ? boundRight + halfStrokeWidth : boundRight;
        float bottom = boundBottom < height - halfStrokeWidth ? halfStrokeWidth + boundBottom : boundBottom;
        return new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokes.size() == 0 || paint == null) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            for (final PathShape stroke : strokes) {
                // 每一个stroke都重新setColor一次，以防中间有被修改的
                paint.setStrokeWidth(stroke.getHeight());
                paint.setColor(stroke.getWidth());
                if (stroke.getBitmap() != null) {
                    canvas.save();
                    // Bitmap shapes are placed by their stored left and top; path shapes are
                    // already in view coordinates.
                    canvas.translate(stroke.getLeft(), stroke.getTop());
                    canvas.drawBitmap(stroke.getBitmap(), 0, 0, null);
                    canvas.restore();
                } else if (stroke.getPath() != null) {
                    canvas.drawPath(stroke.getPath(), paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // Sizes default to 200 pixels: EXACTLY uses the given size, AT_MOST caps it at 200 (a
        // limit of 500 gives 200, one of 120 gives 120), and UNSPECIFIED gives 200.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSpec;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(200, widthSpec);
        } else {
            width = 200;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSpec;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(200, heightSpec);
        } else {
            height = 200;
        }
        Log.d("GestureDrawingView", "Measured - onPanelSizeConfirmed");
        setMeasuredDimension(width, height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        // getAction is not masked, so secondary-pointer actions fall through to the superclass;
        // returning true for DOWN keeps MOVE and UP coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ret = onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                ret = onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                ret = onTouchMove(event);
                break;
            default:
                ret = super.onTouchEvent(event);
                break;
        }
        return ret;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        // Nothing happens until the view is measured, since the placement depends on its size.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Centres the image: in a 400 x 300 view, a 100 x 50 bitmap gets the box (150, 125, 250,
        // 175).
        int defaultLeft = (viewWidth - bitmap.getWidth()) / 2;
        int defaultTop = (viewHeight - bitmap.getHeight()) / 2;
        // The bitmap replaces all shapes and the redo history and becomes the only shape.
        strokes.clear();
        redoStack.clear();
        boundLeft = defaultLeft;
        boundTop = defaultTop;
        boundRight = boundLeft + bitmap.getWidth();
        boundBottom = boundTop + bitmap.getHeight();
        PathShape stroke = new PathShape();
        stroke.setBitmap(bitmap);
        stroke.setBounds(boundLeft, boundTop, boundRight, boundBottom);
        strokes.add(stroke);
        if (drawingListener != null){
            drawingListener.onStrokesChanged(strokes.size(), redoStack.size());
        }
        invalidate();
    }

    public void setDrawingListener(OnDrawingChangeListener drawingListener) {
        this.drawingListener = drawingListener;
    }

    public void setStrokeColor(int strokeColor) {
        // Applies from the next touch; strokes already drawn keep their own colour.
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        // Applies to the next stroke, and at once to the margin in getGestureRect and the crop
        // threshold in getBitmap.
        this.strokeWidth = strokeWidth;
    }

    public static interface OnDrawingChangeListener{
        /**
         * undoSize is the number of shapes shown; redoSize is the number that redo can bring back.
         */
        void onStrokesChanged(int undoSize, int redoSize);
    }
}
