package com.lordavia.ad.adapter;

import android.widget.RelativeLayout;

/**
 * A full screen ad, shown over the activity or inside the given container.
 */
public abstract class BaseInterstitialAd implements IAppAd {
    /**
     * Null until setAdAppId is called; no constructor fills it.
     */
    private String adAppId;

    @Override
    public String getAdAppId() {
        return adAppId;
    }

    @Override
    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    /**
     * @param container where the ad goes, or null to show it over the activity
     */
    public abstract void show(RelativeLayout container);
}
