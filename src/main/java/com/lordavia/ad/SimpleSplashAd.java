package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.BaseSplashAd;

/**
 * Ad stand-in: the splash ad used when no ad network serves, which is always the case in this
 * build. It shows nothing and asks to be skipped.
 */
public class SimpleSplashAd extends BaseSplashAd {
    public SimpleSplashAd(String splashAdUnitId) {
        super(splashAdUnitId);
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        // The skip is requested inside show itself, so the listener must already be set; without
        // one nothing asks to skip.
        if (splashAdListener != null) {
            splashAdListener.requestSkip();
        }
    }
}
