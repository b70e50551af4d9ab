/*
 * Serves as the base for list-style native ads and stores the context, ad id, load callback and
 * outer application id. Loading by count and rendering are left to subclasses through
 * INativeAdListAdapter. A load given only a container asks for one ad.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * 抽象的原生广告列表加载类 <br/>
 * 继承这个类后，只需实现加载原生广告列表数据，然后通过{@link #loadNativeAd(ViewGroup, int)} 添加到容器中即可实现
 */
public abstract class BaseNativeAdListAdapter extends BaseThemeAd implements INativeAdListAdapter {
    protected Context mContext;
    protected String nativeAdId;
    protected INativeAd.OnNativeAdViewLoaded onNativeAdViewLoaded;

    private String mAdAppId;// 最外层的应用id

    public BaseNativeAdListAdapter(Activity activity, String nativeAdId) {
        this.mContext = activity;
        this.nativeAdId = nativeAdId;
    }

    /**
     * Lifecycle methods do nothing unless a subclass overrides them.
     */
    @Override
    public void destroy() {

    }

    @Override
    public String getAdAppId() {
        return mAdAppId;
    }

    public INativeAd.OnNativeAdViewLoaded getOnNativeAdViewLoaded() {
        return onNativeAdViewLoaded;
    }

    @Override
    public void loadNativeAd(ViewGroup nativeAdContainer) {
        // Loading without a count is treated as a request for exactly one ad.
        loadNativeAd(nativeAdContainer, 1);
    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Set by LordaViaAds for most paths, but left null when the adapter comes from
     * getNativeAdapter.
     */
    @Override
    public void setAdAppId(String adAppId) {
        this.mAdAppId = adAppId;
    }

    public void setOnNativeAdViewLoaded(INativeAd.OnNativeAdViewLoaded onNativeAdViewLoaded) {
        this.onNativeAdViewLoaded = onNativeAdViewLoaded;
    }
}
