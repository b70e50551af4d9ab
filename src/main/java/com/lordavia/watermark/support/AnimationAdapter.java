package com.lordavia.watermark.support;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing; subclasses override what they need.
 */
public class AnimationAdapter implements Animation.AnimationListener {
    /**
     * All three callbacks are empty, so an override need not call super.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
