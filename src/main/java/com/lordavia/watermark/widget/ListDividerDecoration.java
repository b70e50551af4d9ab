/*
 * Adds dividers between the children of a RecyclerView: getItemOffsets reserves room for them at
 * each child's right and bottom, and onDrawOver paints them over the children once they are drawn.
 * The drawables and the hide flag are fixed at construction, and their intrinsic sizes become the
 * thicknesses both methods use. With hideDividers set, no room is reserved and each divider is
 * painted over the inner edge of the upper or left child instead of in a gap.
 */
package com.lordavia.watermark.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Dividers列表装饰
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Either drawable may be null; its thickness is then 0, and onDrawOver never touches it
     * because every draw is guarded by a non-zero thickness.
     */
    private final Drawable horizontalDivider;
    private final Drawable verticalDivider;
    private final boolean hideDividers;
    private final int horizontalHeight;
    private final int verticalWidth;

    public ListDividerDecoration(@Nullable Drawable horizontalDivider, boolean hideDividers) {
        this(horizontalDivider, null, hideDividers);
    }


    /**
     * 构造函数
     *
     * @param hDrawable    水平线的样子
     * @param vdrawable    竖线的样子
     * @param hideDividers 是否重叠线
     */
    public ListDividerDecoration(@Nullable Drawable hDrawable, @Nullable Drawable vdrawable, boolean hideDividers) {
        this.horizontalDivider = hDrawable;
        this.verticalDivider = vdrawable;

        // A drawable with no intrinsic size reports -1, which counts as 0.
        this.horizontalHeight = horizontalDivider != null ? Math.max(0, horizontalDivider.getIntrinsicHeight()) : 0;
        this.verticalWidth = verticalDivider != null ? Math.max(0, verticalDivider.getIntrinsicWidth()) : 0;
        this.hideDividers = hideDividers;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every child gets the same offsets: a 2 px horizontal and 1 px vertical divider reserve 1
        // px on the right and 2 px below each item.
        if (hideDividers) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, verticalWidth, horizontalHeight);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }
        // Two children count as neighbours when their gap is under the thickness plus one pixel:
        // with a 2 px divider the threshold is 3, so the reserved 2 px gap passes; hidden dividers
        // leave no gap, so the threshold is 1.
        final float margin = hideDividers ? 1f : verticalWidth + 1f;
        final float threshold = hideDividers ? 1f : horizontalHeight + 1f;

        // Only adjacent pairs in child order are compared, so the last child gets no divider after
        // it.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            View nextView = parent.getChildAt(i + 1);

            if (view.getVisibility() != View.VISIBLE || nextView.getVisibility() != View.VISIBLE) {
                continue;
            }
            final float ty = ViewCompat.getTranslationY(view);
            final float bottom = view.getBottom() + ty;
            final float nty = ViewCompat.getTranslationY(nextView);
            final float nextTop = nextView.getTop() + nty;
            final float tx = ViewCompat.getTranslationX(view);
            final float right = view.getRight() + tx;
            final float ntx = ViewCompat.getTranslationX(nextView);
            final float nextLeft = nextView.getLeft() + ntx;

            // Once either neighbour test passes, every divider with a non-zero thickness is drawn
            // for this pair.
            if (!(horizontalHeight != 0 && Math.abs(nextTop - bottom) < threshold) &&
                    !(verticalWidth != 0 && Math.abs(nextLeft - right) < margin)) {
                continue;
            }
            final float z = ViewCompat.getElevation(view) + ViewCompat.getTranslationZ(view);
            final float nextZ = ViewCompat.getElevation(nextView) + ViewCompat.getTranslationZ(nextView);
            // Pairs at different heights, such as a lifted item during an animation, are skipped
            // when elevation plus translationZ differs by a pixel or more.
            if (Math.abs(nextZ - z) >= 1f) {
                continue;
            }
            final float alpha = ViewCompat.getAlpha(view);
            final float nextAlpha = ViewCompat.getAlpha(nextView);
            // Adding half before truncating puts the divider on the nearest whole pixel of a
            // non-negative translation, so it follows an animating child.
            final int x = (int) (tx + .5f);
            final int y = (int) (ty + .5f);
            if (horizontalHeight != 0) {
                final int dividerLeft = view.getLeft();
                final int dividerRight = view.getRight();
                // When hidden, the line sits inside the child's bottom edge; otherwise it fills
                // the reserved gap below it.
                final int dividerTop = view.getBottom() - (hideDividers ? horizontalHeight : 0);
                final int dividerBottom = dividerTop + horizontalHeight;
                // The alpha is the mean of both children's alphas scaled to 0–255: alphas 1 and
                // 0.5 give 0.5 + 191.25, truncated to 191.
                horizontalDivider.setAlpha((int) (0.5f + 255 * 0.5f * (alpha + nextAlpha)));
                horizontalDivider.setBounds(dividerLeft + x, dividerTop + y, dividerRight + x, dividerBottom + y);
                horizontalDivider.draw(c);
            }
            if (verticalWidth != 0) {
                final int dividerLeft = view.getRight() - (hideDividers ? verticalWidth : 0);
                final int dividerRight = dividerLeft + verticalWidth;
                final int dividerTop = view.getTop();
                final int dividerBottom = view.getBottom();
                verticalDivider.setAlpha((int) (0.5f + 255 * 0.5f * (alpha + nextAlpha)));
                verticalDivider.setBounds(dividerLeft + x, dividerTop + y, dividerRight + x, dividerBottom + y);
                verticalDivider.draw(c);
            }
        }
    }
}
