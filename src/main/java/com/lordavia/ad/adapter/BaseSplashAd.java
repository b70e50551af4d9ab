/*
 * Holds the shared state of a splash ad: the unit id, the outer application id, a loaded flag and
 * a listener. Showing is left to subclasses through show(activity, container).
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 闪屏广告
 */
public abstract class BaseSplashAd extends BaseThemeAd implements IAppAd {
    /**
     * May be empty or null; LordaViaAds then returns a placeholder instead of a network ad.
     */
    protected String splashAdUnitId;
    protected SplashAdListener splashAdListener;
    /**
     * Starts false and changes only when a subclass sets it; isAdLoaded reports it.
     */
    protected boolean isAdLoaded = false;
    private String mAdAppId;// 最外层的应用id

    /**
     * @param splashAdUnitId the splash ad unit id
     */
    public BaseSplashAd(String splashAdUnitId) {
        this.splashAdUnitId = splashAdUnitId;
    }

    @Override
    public String getAdAppId() {
        return mAdAppId;
    }

    protected SplashAdListener getSplashAdListener() {
        return splashAdListener;
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    @Override
    public void setAdAppId(String adAppId) {
        this.mAdAppId = adAppId;
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    /**
     * Receives the activity and the target container when the ad is shown, because the constructor
     * takes only the unit id.
     */
    public abstract void show(Activity activity, ViewGroup container);

    /**
     * Callbacks for a finished load, a failure with a message, a skip request and a video click.
     */
    public interface SplashAdListener {
        /**
         * 加载完成
         */
        void onAdLoaded();

        void onFailed(String errMsg);

        void requestSkip();

        void onVideoClicked();
    }
}
