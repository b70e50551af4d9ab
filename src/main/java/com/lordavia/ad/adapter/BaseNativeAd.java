/*
 * Gives network-specific native ads a common base that stores the launching context, unit id,
 * layout resource, size type and callbacks. The container passed to loadNativeAd is kept through a
 * weak reference. A subclass that calls the base loadNativeAd has its container recorded and can
 * read it back with getNativeAdContainer.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 抽象的原生广告, 只需继承这个类并在loadNativeAd()载入你的广告即可.
 */
public abstract class BaseNativeAd extends BaseThemeAd implements INativeAd {
    public static final int NATIVE_BIG = 1;
    public static final int NATIVE_SMALL = 2;
    public static final int NATIVE_MIDDLE = 3;

    protected Context mContext;
    protected String nativeAdUnitId;
    /**
     * Hides the adLayoutResId field of BaseThemeAd; the overrides below read and write this field,
     * so the inherited one keeps its own value.
     */
    protected int adLayoutResId;
    /**
     * Meant to hold NATIVE_BIG, NATIVE_SMALL or NATIVE_MIDDLE; setNativeAdType does not check the
     * range.
     */
    protected int nativeAdType = NATIVE_SMALL;
    protected INativeAd.OnNativeAdViewLoaded nativeAdViewLoaded;
    protected OnNativeAdVideoClicked mNativeAdVideoClicked;
    /**
     * Weak so that holding this ad does not keep a removed view hierarchy alive.
     */
    protected WeakReference<ViewGroup> nativeAdContainer;
    private String mAdAppId;// 最外层的应用id

    public BaseNativeAd(Activity context, String nativeAdUnitId) {
        this.mContext = context;
        this.nativeAdUnitId = nativeAdUnitId;
    }

    /**
     * The lifecycle hooks are empty here, so subclasses override only what their network needs.
     */
    @Override
    public void destroy() {

    }

    @Override
    public String getAdAppId() {
        return mAdAppId;
    }

    @Override
    public int getAdLayoutResId() {
        return adLayoutResId;
    }

    /**
     * Returns null both before any loadNativeAd call and after the container has been garbage
     * collected.
     */
    protected ViewGroup getNativeAdContainer() {
        if (nativeAdContainer != null && nativeAdContainer.get() != null) {
            return nativeAdContainer.get();
        }
        return null;
    }

    public INativeAd.OnNativeAdViewLoaded getNativeAdViewLoaded() {
        return nativeAdViewLoaded;
    }

    @Override
    public void loadNativeAd(ViewGroup nativeAdContainer) throws Exception {
        if (nativeAdContainer == null) {
            throw new Exception("mNativeAdContainer is null, you need setNativeAdContainer");
        } else {
            this.nativeAdContainer = new WeakReference<ViewGroup>(nativeAdContainer);
        }
    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void setAdAppId(String adAppId) {
        this.mAdAppId = adAppId;
    }

    @Override
    public void setAdLayoutResId(int adLayoutResId) {
        this.adLayoutResId = adLayoutResId;
    }

    public void setNativeAdType(int nativeAdType) {
        this.nativeAdType = nativeAdType;
    }

    public void setNativeAdVideoClicked(OnNativeAdVideoClicked nativeAdVideoClicked) {
        this.mNativeAdVideoClicked = nativeAdVideoClicked;
    }

    public void setNativeAdViewLoaded(INativeAd.OnNativeAdViewLoaded nativeAdViewLoaded) {
        this.nativeAdViewLoaded = nativeAdViewLoaded;
    }

    public interface OnNativeAdVideoClicked {
        void onVideoClicked();
    }
}
