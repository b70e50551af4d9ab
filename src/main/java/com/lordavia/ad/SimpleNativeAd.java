package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.BaseNativeAd;

/**
 * Ad stand-in: the native ad used when no ad network serves, which is always the case in this
 * build. It puts nothing in its container and reports that no ad came.
 */
public class SimpleNativeAd extends BaseNativeAd {
    public SimpleNativeAd(Activity context, String nativeAdUnitId) {
        super(context, nativeAdUnitId);
    }

    @Override
    public void loadNativeAd(ViewGroup nativeAdContainer) throws Exception {
        // The base load runs first, and the failure is then reported within this same call.
        super.loadNativeAd(nativeAdContainer);
        // A listener set only after this call never hears of the failure.
        if (nativeAdViewLoaded != null) {
            nativeAdViewLoaded.onFailed("no ad network");
        }
    }
}
