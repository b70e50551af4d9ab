/*
 * Shows one bitmap as a sticker that touch can move, turn, scale, flip and delete, with its
 * placement held in the StickerOptions matrix. setSticker must run first: it stores the bitmap and
 * options and builds ten base points, four corners and the centre. Each onDraw maps those points
 * through the matrix into mappedPoints, and touch handling hit-tests handles and the border
 * against the points from the latest draw. A down event sets at most one gesture flag, move events
 * update matrix and options, and up or cancel runs the chosen action and clears the flags.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.watermark.R;
import com.lordavia.watermark.utils.GeometryUtils;

public class StickerView extends View {
    private RectF viewBounds;
    /**
     * Ten floats in x,y pairs: top-left, top-right, bottom-right, bottom-left, then the centre at
     * indices 8 and 9; mappedPoints holds the same layout after the matrix.
     */
    private float[] basePoints;
    private float[] mappedPoints;
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint fillPaint;
    private Path borderPath;
    private Path scratchPath;
    private StickerListener stickerListener;
    /**
     * Cleared only while getBitmap renders, so the exported image carries no border or handles.
     */
    private boolean handlesVisible = true;
    private boolean deleteRequested = false;
    private boolean flipHRequested;
    private boolean flipVRequested;
    private boolean scaling;
    private boolean dragging;
    private StickerOptions options = new StickerOptions();
    /**
     * Handle keys: 1 resize at the bottom-right point, 2 delete at top-left, 3 horizontal flip at
     * top-right, 4 vertical flip at bottom-left; position is the x index into mappedPoints.
     */
    private SparseArray<StickerIcon> handles = null;
    private int backgroundFillColor = 0;
    private boolean allowEdit = true;
    /**
     * Last alignment codes applied by alignTo; -1 means none, and a finished drag resets both so
     * the same alignment can be applied again.
     */
    private int lastAlignH = -1;
    private int lastAlignV = -1;
    // How far the finger's turn is from the snapped rotation, so slow turns add up past a snap.
    private float rotateOffset = 0;

    public StickerView(Context context) {
        super(context);
        initialize();
    }

    private float angleDelta(MotionEvent motionEvent) {
        // The angle is taken between the previous and the current touch point around the centre,
        // so each move yields only the turn since the last event.
        float fromOrigin = angleFromCenter(options.lastX, options.lastY);
        return angleFromCenter(motionEvent.getX(), motionEvent.getY()) - fromOrigin;
    }

    private void drawControls(Canvas canvas) {
        float rotation = options.rotation;
        // The border turns green when the sticker is square to the view, at any multiple of 90
        // degrees.
        if (rotation % 90 == 0) {
            borderPaint.setColor(Color.GREEN);
        } else {
            borderPaint.setColor(Color.DKGRAY);
        }
        canvas.drawPath(borderPath, borderPaint);
        drawHandle(canvas, 2);
        drawHandle(canvas, 3);
        drawHandle(canvas, 1);
        drawHandle(canvas, 4);
    }

    private void drawHandle(Canvas canvas, int key) {
        StickerIcon stickerIcon = handles.get(key);
        // The icon is centred on its corner point.
        canvas.drawBitmap(stickerIcon.bitmap, mappedPoints[stickerIcon.position] - stickerIcon.width / 2, mappedPoints[stickerIcon.position + 1] - stickerIcon.height / 2, borderPaint);
    }

    private void flipHorizontal(boolean redraw) {
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors the image left to right; createBitmap returns a new bitmap
        // that replaces the field, while the options matrix is left unchanged.
        matrix.setValues(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        flipHRequested = false;
        if (redraw) {
            invalidate();
        }
    }

    private boolean isInHandle(float x, float y, int key) {
        if (!isAllowEdit()) {
            return false;
        }
        StickerIcon stickerIcon = handles.get(key);
        float centerX = mappedPoints[stickerIcon.position];
        float centerY = mappedPoints[stickerIcon.position + 1];
        // The hit box is the icon's own width and height centred on the corner, not turned with
        // the sticker.
        return new RectF(centerX - stickerIcon.width / 2, centerY - stickerIcon.height / 2, centerX + stickerIcon.width / 2, centerY + stickerIcon.height / 2).contains(x, y);
    }

    private void flipVertical(boolean redraw) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        flipVRequested = false;
        if (redraw) {
            invalidate();
        }
    }

    private boolean isInResizeHandle(float x, float y) {
        return isInHandle(x, y, 1);
    }

    private void initialize() {
        handles = new SparseArray<>();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        borderPaint = new Paint(bitmapPaint);
        borderPaint.setStrokeWidth(10.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        // Dashes 20 px long with 5 px gaps; the 10 px stroke also widens the touch margin in
        // isInsideBorder.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{20.0f, 5.0f}, 0.0f));
        fillPaint = new Paint();
        handles.put(2, new StickerIcon(R.drawable.sticker_delete, 0));
        handles.put(1, new StickerIcon(R.drawable.sticker_resize, 4));
        // The vertical-flip handle reuses the flip icon turned 90 degrees; copy carries only the
        // size, so position and bitmap are set afterwards.
        StickerIcon stickerIcon = new StickerIcon(R.drawable.sticker_flip, 2);
        handles.put(3, stickerIcon);
        StickerIcon copy = stickerIcon.copy();
        copy.position = 6;
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f);
        copy.bitmap = Bitmap.createBitmap(stickerIcon.bitmap, 0, 0, stickerIcon.width, stickerIcon.height, matrix, true);
        handles.put(4, copy);
        borderPath = new Path();
        scratchPath = new Path();
        setFocusable(true);
    }

    private boolean isInDeleteHandle(float x, float y) {
        return isInHandle(x, y, 2);
    }

    private void updateBorderPath() {
        borderPath.reset();
        borderPath.moveTo(mappedPoints[0], mappedPoints[1]);
        borderPath.lineTo(mappedPoints[2], mappedPoints[3]);
        borderPath.lineTo(mappedPoints[4], mappedPoints[5]);
        borderPath.lineTo(mappedPoints[6], mappedPoints[7]);
        borderPath.close();
    }

    private boolean isInFlipHorizontalHandle(float x, float y) {
        return isInHandle(x, y, 3);
    }

    private void resetTouchState() {
        // Drag end is reported only if a drag was under way, and clearing the alignment memory
        // lets alignTo act again after the user has moved the sticker.
        if (dragging) {
            lastAlignV = -1;
            lastAlignH = -1;
            if (stickerListener != null) stickerListener.onDragEnd(this);
        }
        scaling = false;
        dragging = false;
        deleteRequested = false;
        flipHRequested = false;
        flipVRequested = false;
    }

    private boolean isInFlipVerticalHandle(float x, float y) {
        return isInHandle(x, y, 4);
    }

    private void deleteSticker() {
        // The bitmap is recycled before the listener hears of it, so a later onDraw returns early
        // on the null bitmap.
        recycle();
        if (stickerListener != null) {
            stickerListener.onDelete(this);
        }
    }

    private boolean isInsideBorder(float x, float y) {
        if (!isAllowEdit()) {
            return false;
        }
        PointF topLeft = new PointF(mappedPoints[0], mappedPoints[1]);
        PointF topRight = new PointF(mappedPoints[2], mappedPoints[3]);
        PointF bottomRight = new PointF(mappedPoints[4], mappedPoints[5]);
        PointF bottomLeft = new PointF(mappedPoints[6], mappedPoints[7]);
        PointF point = new PointF(x, y);
        double toTop = GeometryUtils.pointToLineDistance(topLeft, topRight, point);
        double toBottom = GeometryUtils.pointToLineDistance(bottomRight, bottomLeft, point);
        // A point lies between the top and bottom edges when its distances to both add up to at
        // most the height plus twice the stroke: for a 100 px tall sticker the limit is 120, so a
        // point 5 px above the top gives 5 + 105 = 110 and passes, while 15 px above gives 130 and
        // fails.
        double heightLimit = GeometryUtils.distance(topLeft, bottomLeft) + borderPaint.getStrokeWidth() * 2.0f;
        // 到上下两边的距离之和不超过高度时，点在上下两边之间
        if (toTop > heightLimit || toBottom > heightLimit || toTop + toBottom > heightLimit) {
            return false;
        }
        double toLeft = GeometryUtils.pointToLineDistance(topLeft, bottomLeft, point);
        double toRight = GeometryUtils.pointToLineDistance(topRight, bottomRight, point);
        double widthLimit = GeometryUtils.distance(topLeft, topRight) + borderPaint.getStrokeWidth() * 2.0f;
        return !(toLeft > widthLimit) && !(toRight > widthLimit) && !(toRight + toLeft > widthLimit);
    }

    private boolean isInsideBounds(float dx, float dy) {
        // A drag step is allowed only if it keeps the sticker's centre inside the view, whatever
        // happens to its corners.
        return viewBounds.contains(mappedPoints[8] + dx, mappedPoints[9] + dy);
    }

    private float distanceFromCenter(float x, float y) {
        float dx = x - mappedPoints[8];
        float dy = y - mappedPoints[9];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float angleFromCenter(float x, float y) {
        // Degrees from -180 to 180, measured from the positive x axis with y pointing down.
        return (float) Math.toDegrees(Math.atan2(y - mappedPoints[9], x - mappedPoints[8]));
    }

    private void setTextColor(int color) {
        if (bitmapPaint != null) {
            bitmapPaint.setColor(color);
        }
    }

    public void recycle() {
        // After this the field is null: onDraw skips drawing, and methods that read the bitmap's
        // size, such as alignTo, need setSticker to run first.
        bitmap.recycle();
        bitmap = null;
    }

    /**
     * Adds the delta to the stored translation, as the matrix accumulates it.
     */
    public void translate(float dx, float dy) {
        options.translateX += dx;
        options.translateY += dy;
        options.matrix.postTranslate(dx, dy);
    }

    /**
     * 对齐方式
     *
     * @param h 水平位置：1 左，2 居中，3 右
     * @param v 垂直位置：4 上，2 居中，6 下
     */
    public void alignTo(int h, int v) {
        // Repeating the last codes does nothing; otherwise the matrix is rebuilt from scale and
        // translation alone, so any rotation is dropped, and a code outside the documented ones
        // keeps the stored translation for that axis.
        if (options == null) return;
        if (h == lastAlignH && v == lastAlignV) return;
        lastAlignH = h;
        lastAlignV = v;
        options.matrix.reset();
        float scaleHeight = bitmap.getHeight() * options.getScale();
        float scaleWidth = bitmap.getWidth() * options.getScale();

        float transX = options.translateX;
        float transY = options.translateY;

        if (h == 1) {
            transX = 0;
        } else if (h == 2) {
            // Example: a 1080 px wide view and a 200 px bitmap at scale 1.5 give a 300 px mark, so
            // centring puts it at 390 and right alignment at 780.
            transX = (getWidth() - scaleWidth) / 2f;
        } else if (h == 3) {
            transX = getWidth() - scaleWidth;
        }
        if (v == 4) {
            transY = 0;
        } else if (v == 2) {
            transY = (getHeight() - scaleHeight) / 2f;
        } else if (v == 6) {
            transY = getHeight() - scaleHeight;
        }

        options.rotation = 0f;
        options.translateX = transX;
        options.translateY = transY;
        options.matrix.postScale(options.scale, options.scale);
        options.matrix.postTranslate(transX, transY);
        invalidate();
    }

    /**
     * 设置贴图
     *
     * @param sticker 图片
     * @param options 带有参数
     */
    public void setSticker(@NonNull Bitmap sticker, StickerOptions options) {
        // A flip in options is applied to the incoming bitmap; both apply when both are set.
        bitmap = sticker;
        // Flips act on the bitmap just stored, before the options are kept, and leave the flip
        // flags set so the options still describe the flipped image.
        if (options != null) {
            if (options.flipH)
                flipHorizontal(false);
            if (options.flipV)
                flipVertical(false);
            this.options = options;
        } else {
            this.options = new StickerOptions();
        }
        // Options keep alpha as 0 to 1 and the paint as 0 to 255, so 0.5 becomes 128.
        bitmapPaint.setAlpha(Math.round(this.options.alpha * 255));
        setFocusable(true);
        float rawWidth = bitmap.getWidth();
        float rawHeight = bitmap.getHeight();
        basePoints = new float[]{0, 0, rawWidth, 0, rawWidth, rawHeight, 0, rawHeight, rawWidth / 2, rawHeight / 2};
        // When the options bring their own matrix these stay at 0 until the first onDraw maps
        // them.
        mappedPoints = new float[10];
        // A provided matrix is used unchanged; only a missing one is built from translation, then
        // rotation about the centre, then scale about the translated top left, which stays put.
        if (this.options.matrix == null) {
            this.options.matrix = new Matrix();
            this.options.matrix.postTranslate(this.options.translateX, this.options.translateY);
            this.options.matrix.mapPoints(mappedPoints, basePoints);
            float ctrX = mappedPoints[8];
            float ctrY = mappedPoints[9];
            this.options.matrix.postRotate(this.options.rotation, ctrX, ctrY);
            if (this.options.scale != 1) {
                this.options.matrix.postScale(this.options.scale, this.options.scale, this.options.translateX, this.options.translateY);
            }
        }
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (viewBounds == null) {
            // Bounds are taken once from the measured size at the first touch and are not
            // refreshed after later layout changes.
            viewBounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body, in the order resize, delete, horizontal
                // flip, vertical flip, so a touch where a handle overlaps the sticker picks the
                // handle; every test fails when editing is off.
                if (isInResizeHandle(x, y)) {
                    scaling = true;
                    rotateOffset = 0;
                    options.lastY = y;
                    options.lastX = x;
                    break;
                } else if (isInDeleteHandle(x, y)) {
                    deleteRequested = true;
                    break;
                } else if (isInFlipHorizontalHandle(x, y)) {
                    flipHRequested = true;
                    break;
                } else if (isInFlipVerticalHandle(x, y)) {
                    flipVRequested = true;
                    break;
                } else if (isInsideBorder(x, y)) {
                    if (stickerListener != null) {
                        stickerListener.onSelect(this);
                    }
                    options.lastY = y;
                    options.lastX = x;
                    dragging = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Each action fires only if the finger is lifted on the same handle it went down
                // on and the view is selected; a flip also toggles the stored flag so the options
                // match the image.
                if (deleteRequested && isInDeleteHandle(x, y) && isSelected()) {
                    deleteSticker();
                } else if (flipHRequested && isInFlipHorizontalHandle(x, y) && isSelected()) {
                    flipHorizontal(true);
                    options.flipH = !options.flipH;
                } else if (flipVRequested && isInFlipVerticalHandle(x, y) && isSelected()) {
                    flipVertical(true);
                    options.flipV = !options.flipV;
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    // Snapping example: with rotation 88.5 and no offset, a further 1 degree turn
                    // gives 89.5, inside the 89–91 window, so the sticker jumps to 90 and
                    // rotateOffset keeps -0.5; a following 0.8 degree turn gives 90.3, still
                    // snapped, with offset 0.3.
                    float currentRotate = angleDelta(motionEvent) + options.rotation + rotateOffset;
                    float rotateFix = 0;
                    if (currentRotate > -1 && currentRotate < 1) {
                        rotateFix = 0;
                    } else if (currentRotate < -89 && currentRotate > -91) {
                        rotateFix = -90;
                    } else if (currentRotate > 89 && currentRotate < 91) {
                        rotateFix = 90;
                    } else if (currentRotate < -179 && currentRotate > -181) {
                        rotateFix = -180;
                    } else if (currentRotate > 179 && currentRotate < 181) {
                        rotateFix = 180;
                    } else {
                        rotateFix = currentRotate;
                    }
                    // Only the change from the stored rotation is applied, about the centre from
                    // the last draw, so the rotation field stays in step with the matrix.
                    float degrees = rotateFix - options.rotation;
                    rotateOffset = currentRotate - rotateFix;
                    options.rotation += degrees;
                    options.matrix.postRotate(degrees, mappedPoints[8], mappedPoints[9]);
                    // The reference is the half-diagonal from centre to top-left corner, equal to
                    // the one to the resize handle at bottom-right, so a finger resting on the
                    // handle gives factor 1 and pulling it twice as far doubles the size.
                    float origDist = distanceFromCenter(mappedPoints[0], mappedPoints[1]);
                    float currDist = distanceFromCenter(motionEvent.getX(), motionEvent.getY());
                    double dist = Math.sqrt((origDist - currDist) * (origDist - currDist));
                    if (dist > 0) {
                        float factor = currDist / origDist;
                        float newScale = options.scale * factor;
                        // Out-of-range steps are dropped whole rather than clamped, so touch
                        // scaling keeps the scale between 0.4 and 3.2 of the bitmap size.
                        if (newScale >= 0.4f && newScale <= 3.2f) {
                            options.matrix.postScale(factor, factor, mappedPoints[8], mappedPoints[9]);
                            options.scale = newScale;
                        }
                    }
                    invalidate();
                    options.lastY = y;
                    options.lastX = x;
                    break;
                } else if (dragging) {
                    float dx = x - options.lastX;
                    float dy = y - options.lastY;
                    scaling = false;
                    double movedDist = Math.sqrt(dx * dx + dy * dy);
                    // Moves of 2 px or less are ignored without updating the last point, so slow
                    // drags add up until they exceed it.
                    if (movedDist > 2 && isInsideBounds(dx, dy)) {
                        translate(dx, dy);
                        options.lastY = y;
                        options.lastX = x;
                        postInvalidate();
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
            default:
                break;
        }
        // The event is kept while any gesture or pending handle action is active; otherwise normal
        // dispatch decides.
        return dragging || scaling || deleteRequested || flipVRequested || flipHRequested || super.dispatchTouchEvent(motionEvent);
    }

    //获取当前图片的内容
    public Bitmap getBitmap() {
        // Renders the whole view, not just the sticker, into a new bitmap the size of the view,
        // with border and handles hidden for that one draw.
        Bitmap thumb = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        handlesVisible = false;
        draw(canvas);
        handlesVisible = true;
        canvas.save();
        return thumb;
    }

    public RectF getMatrixRect() {
        float left = mappedPoints[0];
        float top = mappedPoints[1];
        float right = mappedPoints[4];
        float bottom = mappedPoints[5];
        int xIndex = -2;
        int yIndex = -1;
        // Walks the four corners, x at 0, 2, 4, 6 and y at 1, 3, 5, 7, to get the axis-aligned box
        // around the possibly turned sticker.
        for (int corner = 0; corner < 4; corner++) {
            xIndex += 2;
            yIndex += 2;
            left = Math.min(mappedPoints[xIndex], left);
            top = Math.min(mappedPoints[yIndex], top);
            right = Math.max(mappedPoints[xIndex], right);
            bottom = Math.max(mappedPoints[yIndex], bottom);
        }
        return new RectF(left, top, right, bottom);
    }

    public StickerOptions getOptions() {
        return options;
    }

    public int getStickerAlpha() {
        // Reads the paint's 0 to 255 alpha, which setSticker and setStickerAlpha keep in step with
        // options.alpha.
        return bitmapPaint == null ? 255 : bitmapPaint.getAlpha();
    }


    /**
     * 获取水印图片
     */
    public Bitmap getWaterMark() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || options.matrix == null) return;
        // Mapping here keeps mappedPoints current for the border drawing below and for the touch
        // handling that follows.
        options.matrix.mapPoints(mappedPoints, basePoints);
        if (backgroundFillColor != 0) {
            // A full-width mark: a band across the whole view behind the mark, as high as it is drawn.
            RectF markRect = getMatrixRect();
            fillPaint.setColor(backgroundFillColor);
            // The band's own alpha is scaled by the sticker alpha: colour alpha 128 with paint
            // alpha 128 gives 128 * 128 / 255 = 64.
            fillPaint.setAlpha(Color.alpha(backgroundFillColor) * bitmapPaint.getAlpha() / 255);
            canvas.drawRect(0, markRect.top, getWidth(), markRect.bottom, fillPaint);
        }
        canvas.drawBitmap(bitmap, options.matrix, bitmapPaint);
        if (handlesVisible && isSelected() && isAllowEdit()) {
            updateBorderPath();
            drawControls(canvas);
        }
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setBackgroundFillColor(int backgroundFillColor) {
        this.backgroundFillColor = backgroundFillColor;
    }

    public void setOnStickerDeleteListener(StickerListener listener) {
        stickerListener = listener;
    }

    public void setStickerAlpha(int alpha) {
        if (alpha != bitmapPaint.getAlpha()) {
            bitmapPaint.setAlpha(alpha);
            // Example: 128 stores 128 / 255, about 0.502, so a later setSticker restores paint
            // alpha 128.
            options.alpha = alpha / 255.0f;
            invalidate();
        }
    }

    public static interface StickerListener {
        void onDelete(View view);

        void onDragEnd(View view);

        void onSelect(View view);
    }

    private final class StickerIcon {
        Bitmap bitmap;
        int height;
        int position = 0;
        int resId;
        int width;

        StickerIcon(int resId, int position) {
            this.position = position;
            // A resId of -1 leaves the icon without a bitmap or size.
            if (resId != -1) {
                this.resId = resId;
                this.bitmap = BitmapFactory.decodeResource(getResources(), resId);
                this.width = this.bitmap.getWidth();
                this.height = this.bitmap.getHeight();
            }
        }

        StickerIcon() {
        }

        StickerIcon copy() {
            StickerIcon info = new StickerIcon();
            info.width = this.width;
            info.height = this.height;
            return info;
        }
    }

    public static final class StickerOptions {
        /**
         * Null until setSticker builds it, unless the caller supplies one; lastX and lastY hold
         * the previous touch point for move deltas.
         */
        Matrix matrix;
        boolean flipH = false;
        boolean flipV = false;

        float lastX = 0;
        float lastY = 0;
        float rotation = 0;
        float translateX = 0;
        float translateY = 0;
        float scale = 1;

        float alpha = 1;

        public Matrix getMatrix() {
            return matrix;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }

        public void setTranslateX(float translateX) {
            this.translateX = translateX;
        }

        public float getTranslateX() {
            return translateX;
        }

        public void setTranslateY(float translateY) {
            this.translateY = translateY;
        }

        public float getTranslateY() {
            return translateY;
        }

        public StickerOptions copy() {
            StickerOptions opts = new StickerOptions();
            opts.alpha = this.alpha;
            opts.flipV = this.flipV;
            opts.flipH = this.flipH;
            opts.lastY = this.lastY;
            opts.lastX = this.lastX;
            opts.rotation = this.rotation;
            opts.translateY = this.translateY;
            opts.translateX = this.translateX;
            opts.scale = this.scale;
            //用构造函数复制matrix
            opts.matrix = new Matrix(this.matrix);
            return opts;
        }

    }
}
