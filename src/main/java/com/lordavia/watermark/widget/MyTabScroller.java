/*
 * Horizontal scroll view that, on each scroll change, tells its listener whether the visible area
 * has reached the right end of its content.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyTabScroller extends HorizontalScrollView {
    private OnScrollEdgeListener scrollListener;

    public MyTabScroller(Context context) {
        super(context);
    }

    public MyTabScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(getChildCount() - 1);
        // Distance from the visible right edge to the last child's right edge; zero or less means
        // no content remains to the right.
        int diff = (view.getRight() - (getWidth() + getScrollX()));
        if (scrollListener != null) {
            // Reported on every scroll step, not only when the state flips.
            scrollListener.onScrollEdge(diff <= 0);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrollChangedCompatListener(OnScrollEdgeListener listener) {
        this.scrollListener = listener;
    }

    // 是否滑到最右边了
    public static interface OnScrollEdgeListener {
        void onScrollEdge(boolean anEnd);
    }
}
