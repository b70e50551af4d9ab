package com.lordavia.ad;

import android.content.Context;
import android.view.View;

import com.lordavia.ad.adapter.BaseBannerView;

/**
 * Ad stand-in: the banner used when no ad network serves, which is always the case in this build.
 * It loads nothing and shows nothing.
 */
public class SimpleBannerView extends BaseBannerView {
    public SimpleBannerView(Context context) {
        super(context);
        // Gone from the start, so the banner container keeps no space for it.
        setVisibility(View.GONE);
    }

    /**
     * Does nothing, like resume and destroy, so any order of calls is harmless.
     */
    @Override
    public void load(String adUnitId) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }
}
