/*
 * Lets the user repeat one sticker by tapping. A transparent mask is placed over the rectangle
 * passed in, and it records where each touch lands; the click that follows asks the editor to add
 * the tagged sticker at that point. The touch listener must store the point before the click
 * listener reads it, and stampAt clears it afterwards, so each stamp needs a fresh touch. Cancel
 * asks the editor to remove added marks before leaving, while save just leaves.
 */
package com.lordavia.watermark.component.editor;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;

import java.util.Locale;

/**
 * 图章复制：点击区域即在点击位置再添加一次贴纸
 */
public class StampFragment extends ActionButtonFragment {
    /**
     * Tap target sized and placed from the rectangle argument; its touch and click listeners share
     * touchX and touchY.
     */
    private View mirrorMask;
    /**
     * Last touch point in the mask's own coordinates, set on every touch event and reset to -1
     * after a stamp.
     */
    private float touchX = 0, touchY = 0;
    private TextView sizeText;
    private Rect bounds;
    private String stickerTag;
    private int count = 0;
    /**
     * Both argument keys must match the ones read back in initViews; the tag names the sticker
     * that every tap adds again.
     */
    public static Fragment newInstance(String tag, Rect rect) {
        Fragment f = new StampFragment();
        Bundle b = new Bundle();
        b.putString("sticker_tag", tag);
        b.putParcelable("_rect", rect);
        f.setArguments(b);
        return f;
    }

    /**
     * Stamps only when both coordinates are above zero. A click with no new touch since the last
     * stamp (coordinates left at -1) does nothing, and neither does a touch at exactly x or y 0.
     * After the third accepted stamp, count is 3 and the label reads "3".
     */
    private void stampAt(float x, float y) {
        if (getEditor() != null && x > 0 && y > 0 ) {
            getEditor().addWatermarkAt(stickerTag, x, y);
            touchX = -1;
            touchY = -1;
            count ++;
            sizeText.setText(String.format(Locale.getDefault(), "%d", count));
        }
    }


    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView)findView(R.id.action_title)).setText(R.string.stamp_copy);
        sizeText = (TextView) findView(R.id.tv_stamp_size);
        mirrorMask = findView(R.id.mirror_mask);
        View actionHistory = findView(R.id.action_history);
        if (actionHistory != null) actionHistory.setVisibility(View.GONE);
        ImageView imageView = (ImageView) findView(R.id.action_back);
        imageView.setImageResource(R.drawable.ic_cancel);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes back the stamps made here, then leaves as save does.
                if (getEditor() != null) getEditor().removeAddedMarks();
                getActivity().onBackPressed();
            }
        });
        findView(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The rectangle is applied only with a positive width and height; otherwise the mask keeps
        // its layout params from the layout file. For example, left 40, top 100, right 240, bottom
        // 300 gives a 200 by 200 mask with margins 40 and 100.
        bounds = getArguments().getParcelable("_rect");
        stickerTag = getArguments().getString("sticker_tag");
        if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
            params.leftMargin = bounds.left;
            params.topMargin = bounds.top;
            mirrorMask.setLayoutParams(params);
        }

        mirrorMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stampAt(touchX, touchY);
            }
        });
        // Returning false leaves the event unconsumed, so the view's own handling still runs and
        // fires the click listener after this has stored the point.
        mirrorMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        // 跟踪页面
        FirebaseTracker.getInstance().trackScreen(getActivity(), "图章复制粘贴界面");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_stamp;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }
}
