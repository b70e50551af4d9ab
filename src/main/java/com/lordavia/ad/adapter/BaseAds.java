package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;

/**
 * One ad network: it is initialized with its application id and hands out each kind of ad.
 */
public abstract class BaseAds {
    /**
     * appId is the network's application id; the unit ids go to the getters below.
     */
    public abstract void initialize(Context context, String appId);

    public abstract BaseBannerView getBannerView(Context context);

    public abstract BaseInterstitialAd getInterstitialAd(Activity activity, String adId);

    public abstract BaseNativeAd getNativeAd(Activity activity, String adId);

    public abstract BaseNativeAdListAdapter getNativeAdListAdapter(Activity activity, String adId);

    /**
     * Unlike the other ads, a splash ad takes no Activity until it is shown.
     */
    public abstract BaseSplashAd getSplashAd(String adId);

    /**
     * A showcase is a large native ad; a network without its own gives its plain native ad.
     */
    public BaseNativeAd getNativeAdShowcase(Activity activity, String adId) {
        // Overriding is optional; this default lets every network answer a showcase request.
        return getNativeAd(activity, adId);
    }

    /**
     * A showcase list is a list of large native ads; a network without its own gives its plain
     * native ad list.
     */
    public BaseNativeAdListAdapter getNativeAdListShowcase(Activity activity, String adId) {
        return getNativeAdListAdapter(activity, adId);
    }
}
