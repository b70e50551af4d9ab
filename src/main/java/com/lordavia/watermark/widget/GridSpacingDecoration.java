/*
 * Gives each RecyclerView item in a GridLayoutManager offsets so that column gaps equal the
 * horizontal spacing, split between neighbouring items by span index. Row gaps come from the
 * vertical spacing, with the first or last row handled apart depending on direction. A private
 * constructor reads the Builder's fields, and the layout manager is fetched and cast on first use.
 */
package com.lordavia.watermark.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean rtl;
    private int horizontalSpacing;
    private int verticalSpacing;

    private GridLayoutManager layoutManager;

    private GridSpacingDecoration(Builder builder) {
        rtl = builder.rtl;

        int spacing = builder.spacing;
        // A non-zero common spacing overrides both separate values.
        if (spacing != 0) {
            horizontalSpacing = spacing;
            verticalSpacing = spacing;
        } else {
            horizontalSpacing = builder.horizontalSpacing;
            verticalSpacing = builder.verticalSpacing;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (layoutManager == null) {
            // Cached after the first call; the parent must use a GridLayoutManager for this cast
            // to succeed.
            layoutManager = (GridLayoutManager) parent.getLayoutManager();
        }

        int spanCount = layoutManager.getSpanCount();
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemSpanSize = layoutManager.getSpanSizeLookup().getSpanSize(itemPosition);
        int itemSpanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(itemPosition, spanCount);
        // Holds the last adapter position, not the item count.
        int itemCount = parent.getAdapter().getItemCount() - 1;

        // With 3 spans and 7 items (last position 6), position 6 at span index 0 gives 6 + 3 - 0 =
        // 9 > 6, so it is in the last row; position 3 gives 6, which is not past 6.
        boolean isLastRow = itemSpanSize == 1
                ? itemPosition + spanCount - itemSpanIndex > itemCount
                : (itemPosition + (spanCount - itemSpanIndex) / itemSpanSize) > itemCount;

        boolean isFirstRow = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount) == 0;

        if (rtl) {
            outRect.left = horizontalSpacing - horizontalSpacing * itemSpanIndex / spanCount;
            outRect.right = horizontalSpacing * (itemSpanIndex + itemSpanSize) / spanCount;
            outRect.top = verticalSpacing;
            outRect.bottom = isLastRow ? verticalSpacing : 0;
        } else {
            // With spacing 30 and 3 columns, span indexes 0, 1 and 2 get left 0, 10, 20 and right
            // 20, 10, 0, so each inner gap adds up to 30 and the outer edges get none.
            outRect.left = horizontalSpacing * itemSpanIndex / spanCount;
            outRect.right = horizontalSpacing - horizontalSpacing * (itemSpanIndex + itemSpanSize) / spanCount;
            outRect.top = isFirstRow ? 0 : verticalSpacing;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean rtl;
        private int spacing = 0;
        private int horizontalSpacing;
        private int verticalSpacing;

        private Builder() {
        }

        public Builder setRtl(boolean rtl) {
            this.rtl = rtl;
            return this;
        }

        public Builder setVerticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(this);
        }
    }
}
