/*
 * Shows or hides a view with an XML animation chosen from animType and the target visibility.
 * animate does nothing when the view is already in the requested state; otherwise it plays the
 * animation, sets VISIBLE when it starts or GONE when it ends, and then reports the final
 * visibility to the listener.
 */
package com.lordavia.watermark.support;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lordavia.watermark.R;

public class ViewAnimator {
    View view;
    boolean visible;

    // 0 = top, 1 = bottom, 2 = zoom, 3 = fade, 4 = right
    int animType = 0;
    Context context;
    private VisibilityListener listener;

    public ViewAnimator() {
    }

    /**
     * Only this constructor sets view and context, both of which animate needs.
     */
    public ViewAnimator(View view, boolean visible, int animType) {
        this.view = view;
        this.visible = visible;
        this.context = view.getContext();
        this.animType = animType;
    }

    /**
     * Example: animType 1 with visible false gives slide_out_to_bottom; an animType outside 0 to 4
     * returns 0.
     */
    int getAnimResId(){
        int id = 0;
        if(animType == 0) {
            id = visible ? R.anim.slide_in_from_top : R.anim.slide_out_to_top;
        }else if(animType == 1) {
            id = visible ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
        }else if(animType == 2) {
            id = visible ? R.anim.fade_pop_in_from_center : R.anim.fade_pop_out_to_center;
        }else if(animType == 3){
            id = visible ? R.anim.fade_in : R.anim.fade_out;
        }else if(animType == 4){
            id = visible ? R.anim.slide_in_from_right : R.anim.slide_out_to_right;
        }
        return id;
    }

    public void animate() {
        // An INVISIBLE view being hidden is not skipped, so it plays the exit animation and ends
        // GONE.
        if ((visible && view.getVisibility() == View.VISIBLE) || (!visible && view.getVisibility() == View.GONE)) {
            return;
        }
        view.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(context, getAnimResId());
        animation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Showing at the start lets the entry animation be seen; hiding waits for the end
                // so the exit animation plays on a visible view.
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    view.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onVisibilityChanged(view.getVisibility() == View.VISIBLE);
                }
            }
        });
        view.startAnimation(animation);
    }


    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
