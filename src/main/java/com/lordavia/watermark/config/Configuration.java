/*
 * Holds ad, analytics and API settings as a mutable bean, with 15 as the native list interval, 7
 * as the interstitial frequency and both show flags off by default. Some string setters ignore
 * null or empty input while the rest assign whatever they get. copy pulls every field but the
 * additional ad units from another instance through those same setters, so the same guard rules
 * apply during copy. List fields are stored and returned by reference.
 */
package com.lordavia.watermark.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    private String adAppId;
    private List<AdUnit> additionalAdUnits;
    private String analyticsKey;
    private List<Object> apiKeys;
    private String appShareIconUrl;
    private String bannerUnitId;
    private String configRemoteUrl;
    private String googleMapApiKey;
    private String interstitialUnitId;
    private int listNativeAdInterval = 15;
    private String nativeUnitId;
    private String rewardedVideoUnitId;
    private int showInterstitialFrequency = 7;
    private boolean isShowAd = false;
    private boolean isShowBanner = false;
    private String splashUnitId;

    /**
     * True only for a non-null, non-empty string, so the guarded setters never let a blank value
     * replace one already set.
     */
    private boolean isValid(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Holds this object's lock while it reads the source through its getters. For the analytics
     * key, config URL and banner, interstitial and native unit ids, an empty or null source value
     * leaves the current value in place: with bannerUnitId "x" here and "" in the source, the
     * result is still "x". The ad app id, share icon URL, map key, splash id and rewarded id are
     * overwritten, even with null.
     */
    protected synchronized void copy(Configuration p_configuration) {
        setConfigRemoteUrl(p_configuration.getConfigRemoteUrl());
        setAnalyticsKey(p_configuration.getAnalyticsKey());
        setShowAd(p_configuration.isShowAd());
        setListNativeAdInterval(p_configuration.getListNativeAdInterval());
        setAdAppId(p_configuration.getAdAppId());
        setInterstitialUnitId(p_configuration.getInterstitialUnitId());
        setBannerUnitId(p_configuration.getBannerUnitId());
        setNativeUnitId(p_configuration.getNativeUnitId());
        setShowInterstitialFrequency(p_configuration.getShowInterstitialFrequency());
        setAppShareIconUrl(p_configuration.getAppShareIconUrl());
        setShowBanner(p_configuration.isShowBanner());
        setGoogleMapApiKey(p_configuration.getGoogleMapApiKey());
        setSplashUnitId(p_configuration.getSplashUnitId());
        setRewardedVideoUnitId(p_configuration.getRewardedVideoUnitId());
        // The existing list is cleared and refilled rather than replaced, so a list passed earlier
        // to setApiKeys, or one obtained from getApiKeys, sees the new contents.
        if (this.apiKeys != null) {
            this.apiKeys.clear();
        } else {
            this.apiKeys = new ArrayList();
        }

        // A null source list leaves this list empty but non-null.
        if(null != p_configuration.getApiKeys())
        {
            this.apiKeys.addAll(p_configuration.getApiKeys());
        }
    }

    public String getAdAppId() {
        return this.adAppId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this configuration.
     */
    public List<AdUnit> getAdditionalAdUnits() {
        return this.additionalAdUnits;
    }

    public String getAnalyticsKey() {
        return this.analyticsKey;
    }

    public List<Object> getApiKeys() {
        return this.apiKeys;
    }

    public String getAppShareIconUrl() {
        return this.appShareIconUrl;
    }

    public String getBannerUnitId() {
        return this.bannerUnitId;
    }

    public String getConfigRemoteUrl() {
        return this.configRemoteUrl;
    }

    public String getGoogleMapApiKey() {
        return this.googleMapApiKey;
    }

    public String getInterstitialUnitId() {
        return this.interstitialUnitId;
    }

    public int getListNativeAdInterval() {
        return this.listNativeAdInterval;
    }

    public String getNativeUnitId() {
        return this.nativeUnitId;
    }

    public String getRewardedVideoUnitId() {
        return this.rewardedVideoUnitId;
    }

    public int getShowInterstitialFrequency() {
        return this.showInterstitialFrequency;
    }

    public String getSplashUnitId() {
        return this.splashUnitId;
    }

    public boolean isShowAd() {
        return this.isShowAd;
    }

    public boolean isShowBanner() {
        return this.isShowBanner;
    }

    public void setAdAppId(String p_adAppId) {
        this.adAppId = p_adAppId;
    }

    public void setAdditionalAdUnits(List<AdUnit> p_units) {
        this.additionalAdUnits = p_units;
    }

    public void setAnalyticsKey(String p_analyticsKey) {
        // Null or empty input is ignored, so once set this field cannot be emptied through any
        // setter or through copy.
        if (isValid(p_analyticsKey)) {
            this.analyticsKey = p_analyticsKey;
        }
    }

    public void setApiKeys(List<Object> p_apiKeys) {
        this.apiKeys = p_apiKeys;
    }

    public void setAppShareIconUrl(String p_appShareIconUrl) {
        this.appShareIconUrl = p_appShareIconUrl;
    }

    public void setBannerUnitId(String p_bannerUnitId) {
        if (isValid(p_bannerUnitId)) {
            this.bannerUnitId = p_bannerUnitId;
        }
    }

    public void setConfigRemoteUrl(String p_configRemoteUrl) {
        if (isValid(p_configRemoteUrl)) {
            this.configRemoteUrl = p_configRemoteUrl;
        }
    }

    public void setGoogleMapApiKey(String p_googleMapApiKey) {
        this.googleMapApiKey = p_googleMapApiKey;
    }

    public void setInterstitialUnitId(String p_interstitialUnitId) {
        if (isValid(p_interstitialUnitId)) {
            this.interstitialUnitId = p_interstitialUnitId;
        }
    }

    public void setListNativeAdInterval(int p_listNativeAdInterval) {
        this.listNativeAdInterval = p_listNativeAdInterval;
    }

    public void setNativeUnitId(String p_nativeUnitId) {
        if (isValid(p_nativeUnitId)) {
            this.nativeUnitId = p_nativeUnitId;
        }
    }

    public void setRewardedVideoUnitId(String p_rewardedVideoUnitId) {
        this.rewardedVideoUnitId = p_rewardedVideoUnitId;
    }

    public void setShowAd(boolean p_isShowAd) {
        this.isShowAd = p_isShowAd;
    }

    public void setShowBanner(boolean p_isShowBanner) {
        this.isShowBanner = p_isShowBanner;
    }

    public void setShowInterstitialFrequency(int p_showInterstitialFrequency) {
        this.showInterstitialFrequency = p_showInterstitialFrequency;
    }

    public void setSplashUnitId(String p_splashUnitId) {
        this.splashUnitId = p_splashUnitId;
    }
}
