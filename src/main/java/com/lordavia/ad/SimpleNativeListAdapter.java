package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.BaseNativeAdListAdapter;

/**
 * Ad stand-in: the native ad list used when no ad network serves, which is always the case in this
 * build. It loads and renders nothing.
 */
public class SimpleNativeListAdapter extends BaseNativeAdListAdapter {
    public SimpleNativeListAdapter(Activity activity, String nativeAdId) {
        super(activity, nativeAdId);
    }

    @Override
    public void loadNativeAd(ViewGroup nativeAdContainer, int loadNum) {
        // Failure is reported before returning, whatever loadNum asks for; a listener set later
        // hears nothing.
        if (onNativeAdViewLoaded != null) {
            onNativeAdViewLoaded.onFailed("no ad network");
        }
    }

    /**
     * Leaves the container as it is.
     */
    @Override
    public void renderAd(ViewGroup nativeAdContainer, int showAdNum) {
    }
}
